/*
 * Builds a fixed tree of app storage folder paths once, creates the folders, and deletes or
 * measures parts of that tree. The root is the app's external files folder when storage is mounted
 * and that folder exists, and its internal files folder otherwise; inside it sits a "Cyvozo" or
 * "CyvozoTest" folder chosen by LoggerConfig.isTest(). A second, smaller tree sits under the
 * internal cache folder. Each folder path is a static final string computed while the class loads,
 * and then the static block creates every folder. clearAllFile and clearCache delete parts of the
 * tree and then call createAllFolder again, so the getters keep pointing at folders that exist.
 */
package com.talrivan.logger.storage;

import android.content.Context;
import android.os.Environment;

import com.quavatro.cyvozo.base.utils.GlobalContext;
import com.quavatro.cyvozo.logger.LoggerConfig;

import java.io.File;

/**
 * 外部存储工具类。提供以下接口：
 * <blockquote>
 * <p>getCachePath 普通缓存路径
 * <p>getNewImagePath 图片文件存储路径
 * <p>getGifPath GIF文件存储路径
 * <p>getAccompPath 伴奏文件存储路径
 * <p>getLyricPath 歌词文件存储路径
 * <p>getLiverecordPath 视频推流文件存储路径
 * <p>getDrcPath DRC文件存储路径
 * <p>getUserPath 个人资料相关存储路径
 * <p>getApkPath Apk安装包相关存储路径
 * <p>getAudioPath 聊天语音文件存储路径
 * <p>getLogPath 日志文件存储路径
 * <p>getSplashPath 广告启动页存储路径
 * <p>getInkehofPath inke hof节目页存储路径
 * <p>getVideodataPath video页面存储路径
 * <p>getShortVideoPath 短视频存储路径
 * <p>getVrPath 视频录制存储路径
 * <p>getResourcePath 视频录制静态资源存储路径
 * <p>getVideoPath 视频录制视频片段存储路径
 * <p>getMusicPath 视频录制音乐存储路径
 * <p>getEffectsPath 视频录制效果存储路径
 * <p>getVideoeditPath 视频编辑存储路径
 * <p>getGiftResourcePath gift资源存路径
 * <p>getV2ResourceDownPath V2资源下载存储路径
 * <p>getLovalvideocutPath 已经录制好的视频裁剪后存储路径
 * <p>getSdklogPath sdk日志存储路径
 * <p>getAccomp_v2Path 伴奏资源存储路径
 * <p>getSkillPath 技能照存储路径
 * <p>getLaunchVideoPath 启动视频存储路径
 * <p>getCyvozoCachePath 自定义空间储存的地址
 * <p>getRootPath 根目录:外部存储可用时为应用外部文件目录,否则为内部文件目录
 * <p>getAppDataCachePath 应用程序数据缓存文件夹
 * <p>getShortVideoVoicePath 音频存储路径:录音过程产生的音频数据存储
 *</blockquote>
 */
@Deprecated
public final class StorageUtils {

    /**
     * Static fields are set in textual order, and the init methods read earlier fields through the
     * getters, so ROOT and APP_DATA_CACHE_ROOT must come first and each parent must come before
     * its children. If a field is moved below a field that uses it, the getter returns null and
     * paths such as "nullnewImage/" result. Loading the class calls GlobalContext.getAppContext()
     * and uses the result at once.
     */
    public static final String ROOT = initCyvozoPath();//存储根目录
    public static final String APP_DATA_CACHE_ROOT = initCyvozoCachePath();//自定义目录
    public static final String defaultCachePath = initCachePath();//存储其它缓存数据
    public static final String defaultImagePath = initNewImagePath();//路径：存储图片,清缓存有删除路径
    public static final String defaultGifPath = initGifPath();//存储动画资源
    public static final String defaultAccompPath = initAccompPath();//存储伴奏
    public static final String defaultLyricPath = initLyricPath();//存储歌词
    public static final String defaultLiveRecordPath = initLiverecordPath();//存储推流录制的视频
    public static final String defaultDRCPath = initDrcPath();//存储DRC数据文件
    public static final String defaultUserPath = initUserPath();//存储用户相关数据
    public static final String defaultApkPath = initApkPath();//存储apk安装包
    public static final String defaultAudioPath = initAudioPath();//存储录制的音频文件,聊天和互动视频音频
    public static final String defaultLogPath = initLogPath();//存储用户日志
    public static final String defaultSplashPath = initSplashPath();//存储广告启动页图片
    public static final String defaultInkeHofPath = initInkehofPath();//存储inke Hof节目页
    public static final String defaultVideoPath = initVideodataPath();//存储视频图片
    public static final String defaultPhoneInfoPath = initPhoneinfoPath();//存储手机信息
    public static final String defaultShortVideoPath = initShortVideoPath();//存储短视频
    /**
     * defaultRecordPath is the parent of the resource, video, follow, music, videoedit, effects
     * and voice folders, which is why all of those are declared after it.
     */
    public static final String defaultRecordPath = initVrPath(); //存储录制视频相关数据
    public static final String defaultResourcePath = initResourcePath();//存储视频录制静态资源
    public static final String defaultRecordVideoPath = initVideoPath();//存储视频录制视频片段
    public static final String defaultFollowRecordResPath = initFollowVideoResPath();//存储已录制跟拍视频资源
    public static final String defaultShortVideoMusicPath = initMusicPath();//存储跟拍等音乐
    public static final String defaultRecordUploadPath = initVideoeditPath();//存储生成的视频文件, 视频的剪切
    public static final String defaultRecordEffectsPath = initEffectsPath();//存储视频录制效果
    public static final String defaultGiftResource = initGiftResourcePath();//存储gift资源缓存路径
    public static final String defaultV2Resource = initV2ResourceDownPath();//存储V2资源缓存路径
    public static final String LovalvideocutResource = initLovalvideocutPath();//存储已经录制好的视频裁剪后缓存路径
    public static final String defaultSdKLog = initSdklogPath();//存储sdk日志文件
    public static final String defaultV2AccompPath = initAccomp_v2Path();//存储伴奏资源缓存路径
    public static final String defaultSkillPhotoPath = initSkillPath();//存储技能照
    /**
     * This folder sits directly under ROOT, so clearAllFile removes it, while clearCache does not
     * touch it.
     */
    public static final String defaultLaunchVideoPath = initLaunchVideoPath();//存储启动视频启动视频路径不能删除

    public static final String defaultSkinPath = initSkinPath();//皮肤资源缓存路径
    public static final String defaultVoicePath = initVoicePath();//音频存储路径:录音过程产生的音频数据存储

    static {
        // The static block runs after every field above is set; placed before them,
        // createAllFolder would pass null paths to new File and throw.
        createAllFolder();
    }

    public static void clearAllFile() {
        // Removes the whole ROOT tree, including the log, user and launch video folders, but not
        // the tree under APP_DATA_CACHE_ROOT, so the gift resource folder survives. The folders
        // are then recreated empty.
        File accountDir = new File(getCyvozoPath());
        delete(accountDir);
        createAllFolder();
    }

    //普通缓存
    public static void clearCache() {
        // Deleting newImage also removes its splash, inkehof and skill subfolders, while the music
        // and effects deletes remove only those two children of vr, not vr itself.
        delete(getNewImagePath());//清理图片缓存
        delete(getLiverecordPath());//清理推流录制缓存
        delete(getApkPath());//清理apk缓存
        delete(getAudioPath());//清理音频缓存
        delete(getShortVideoPath());
        delete(getMusicPath());//清理音乐缓存
        delete(getEffectsPath());//清理特效缓存
        delete(getSdklogPath());//sdk日志缓存

        // delete removes the folders themselves, not just what is in them, so they are recreated
        // here for later writers.
        createAllFolder();

    }

    public static void createAllFolder() {
        // initFile uses mkdirs, which also creates missing parents, so a child such as the splash
        // folder would still be created if it were listed before newImage.
        initFile(getCyvozoPath());
        initFile(getCyvozoCachePath());
        initFile(getCachePath());
        initFile(getNewImagePath());
        initFile(getGifPath());
        initFile(getAccompPath());
        initFile(getLyricPath());
        initFile(getLiverecordPath());
        initFile(getDrcPath());
        initFile(getUserPath());
        initFile(getApkPath());
        initFile(getAudioPath());
        initFile(getLogPath());
        initFile(getSplashPath());
        initFile(getInkehofPath());
        initFile(getVideodataPath());
        initFile(getPhoneinfoPath());
        initFile(getShortVideoPath());
        initFile(getVrPath());
        initFile(getResourcePath());
        initFile(getVideoPath());
        initFile(getFollowVideoResPath());
        initFile(getMusicPath());
        initFile(getVideoeditPath());
        initFile(getEffectsPath());
        initFile(getGiftResourcePath());
        initFile(getV2ResourceDownPath());
        initFile(getLovalvideocutPath());
        initFile(getSdklogPath());
        initFile(getAccomp_v2Path());
        initFile(getSkillPath());
        initFile(getLaunchVideoPath());
        initFile(getSkinPath());
        initFile(getShortVideoVoicePath());
    }

    /**
     * 提供各类目录生成的接口
     *
     * @return 目录绝对路径
     */
    public static String initCyvozoPath() {
        String path = "";
        // The test flag is read once at class load; changing it later does not move ROOT. The
        // result is "<root>/CyvozoTest/" or "<root>/Cyvozo/".
        if (LoggerConfig.isTest()) {
            path = getRootPath() + File.separator + "CyvozoTest" + File.separator;
        } else {
            path = getRootPath() + File.separator + "Cyvozo" + File.separator;
        }
        return path;
    }

    public static String initCyvozoCachePath() {
        // Makes the same folder-name choice as initCyvozoPath, but under getAppDataCachePath; with
        // a cache folder of /c, the result is "/c/Cyvozo/" outside test mode.
        return getAppDataCachePath() + File.separator + "" +
                (LoggerConfig.isTest() ? "CyvozoTest" : "Cyvozo") + File.separator;
    }

    public static String initCachePath() {
        // Child paths are plain concatenation because each parent already ends with
        // File.separator; with ROOT "/x/Cyvozo/", this gives "/x/Cyvozo/cache/".
        return getCyvozoPath() + "cache" + File.separator;
    }

    public static String initNewImagePath() {
        return getCyvozoPath() + "newImage" + File.separator;
    }


    public static String initGifPath() {
        return getCyvozoPath() + "gif" + File.separator;
    }

    public static String initAccompPath() {
        return getCyvozoPath() + "accomp" + File.separator;
    }

    public static String initLyricPath() {
        return getCyvozoPath() + "lyric" + File.separator;
    }

    public static String initLiverecordPath() {
        return getCyvozoPath() + "liverecord" + File.separator;
    }

    public static String initDrcPath() {
        return getCyvozoPath() + "drc" + File.separator;
    }

    public static String initUserPath() {
        return getCyvozoPath() + "user" + File.separator;
    }

    public static String initApkPath() {
        return getCyvozoPath() + "apk" + File.separator;
    }

    public static String initAudioPath() {
        return getCyvozoPath() + "audio" + File.separator;
    }

    public static String initLogPath() {
        return getCyvozoPath() + "log" + File.separator;
    }

    public static String initSplashPath() {
        // Nested under newImage rather than ROOT, giving "/x/Cyvozo/newImage/splash/" for ROOT
        // "/x/Cyvozo/", so clearCache deletes splash images along with the image cache.
        return getNewImagePath() + "splash" + File.separator;
    }

    public static String initInkehofPath() {
        return getNewImagePath() + "inkehof" + File.separator;
    }

    public static String initVideodataPath() {
        return getCyvozoPath() + "videodata" + File.separator;
    }

    public static String initPhoneinfoPath() {
        return getCyvozoPath() + "phoneinfo" + File.separator;
    }

    public static String initShortVideoPath() {
        return getCyvozoPath() + "shortVideo" + File.separator;
    }

    public static String initVrPath() {
        return getCyvozoPath() + "vr" + File.separator;
    }

    public static String initResourcePath() {
        // Sits under vr. clearCache deletes only the music and effects children of vr, so this
        // folder is kept.
        return getVrPath() + "resource" + File.separator;
    }

    public static String initVideoPath() {
        return getVrPath() + "video" + File.separator;
    }

    public static String initFollowVideoResPath() {
        // Two levels below vr, inside the video folder, so deleting that video folder would take
        // this one with it.
        return getVrPath() + "video" + File.separator + "follow" + File.separator;
    }

    public static String initMusicPath() {
        return getVrPath() + "music" + File.separator;
    }

    public static String initVideoeditPath() {
        return getVrPath() + "videoedit" + File.separator;
    }

    public static String initEffectsPath() {
        return getVrPath() + "effects" + File.separator;
    }

    public static String initGiftResourcePath() {
        // The only folder built on the cache-folder root, which is why clearAllFile leaves it in
        // place.
        return getCyvozoCachePath() + "giftResource" + File.separator;
    }

    public static String initV2ResourceDownPath() {
        return getCyvozoPath() + "V2ResourceDown" + File.separator;
    }

    public static String initLovalvideocutPath() {
        return getCyvozoPath() + "lovalvideocut" + File.separator;
    }

    public static String initSdklogPath() {
        return getCyvozoPath() + "sdklog" + File.separator;
    }

    public static String initAccomp_v2Path() {
        return getCyvozoPath() + "accomp_v2" + File.separator;
    }

    public static String initSkillPath() {
        return getNewImagePath() + "skill" + File.separator;
    }

    public static String initLaunchVideoPath() {
        return getCyvozoPath() + "launchVideo" + File.separator;
    }

    public static String initSkinPath() {
        return getCyvozoPath() + "skin" + File.separator;
    }

    public static String initVoicePath() {
        // Voice recordings go under vr next to video, and this folder is not in the list that
        // clearCache deletes.
        return getVrPath() + "voice" + File.separator;
    }

    public static void initFile(String path) {
        // A path that already exists, even as a plain file, is left as it is.
        File file = new File(path);
        if (!file.exists()) {
            file.mkdirs();
        }
    }

    public static String getAppDataCachePath() {
        // The internal cache folder path has no trailing separator, so initCyvozoCachePath adds
        // one.
        return GlobalContext.getAppContext().getCacheDir().getAbsolutePath();
    }

    public static String getCyvozoPath() {
        // ROOT ends with a separator, and every child path built from it relies on that.
        return ROOT;
    }

    public static String getCyvozoCachePath() {
        return APP_DATA_CACHE_ROOT;
    }

    public static String getShortVideoPath() {
        return defaultShortVideoPath;
    }

    public static String getApkPath() {
        return defaultApkPath;
    }

    public static String getAudioPath() {
        return defaultAudioPath;
    }

    public static String getCachePath() {
        return defaultCachePath;
    }

    public static String getNewImagePath() {
        return defaultImagePath;
    }

    public static String getInkehofPath() {
        return defaultInkeHofPath;
    }

    public static String getGifPath() {
        return defaultGifPath;
    }

    public static String getAccompPath() {
        return defaultAccompPath;
    }

    public static String getLyricPath() {
        return defaultLyricPath;
    }

    public static String getUserPath() {
        return defaultUserPath;
    }

    public static String getDrcPath() {
        return defaultDRCPath;
    }

    public static String getSplashPath() {
        return defaultSplashPath;
    }

    public static String getLogPath() {
        return defaultLogPath;
    }

    public static String getVideodataPath() {
        return defaultVideoPath;
    }

    public static String getPhoneinfoPath() {
        return defaultPhoneInfoPath;
    }

    public static String getLiverecordPath() {
        return defaultLiveRecordPath;
    }

    public static String getVrPath() {
        return defaultRecordPath;
    }

    public static String getResourcePath() {
        return defaultResourcePath;
    }

    public static String getVideoPath() {
        return defaultRecordVideoPath;
    }

    public static String getFollowVideoResPath() {
        return defaultFollowRecordResPath;
    }

    public static String getMusicPath() {
        return defaultShortVideoMusicPath;
    }

    public static String getVideoeditPath() {
        return defaultRecordUploadPath;
    }

    public static String getEffectsPath() {
        return defaultRecordEffectsPath;
    }

    public static String getGiftResourcePath() {
        return defaultGiftResource;
    }

    public static String getV2ResourceDownPath() {
        return defaultV2Resource;
    }

    public static String getLovalvideocutPath() {
        return LovalvideocutResource;
    }

    public static String getRootPath() {
        String cachePath = null;
        boolean externalStorageAvailable = false;
        // An exception while reading the storage state counts as unmounted, which leads to
        // internal storage.
        try {
            externalStorageAvailable = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
        } catch (Exception e) {
        }
        Context ctx = GlobalContext.getAppContext();
        if (externalStorageAvailable) {

            // getExternalFilesDir can return null even when storage is mounted; cachePath then
            // stays null and the check below picks internal storage.
            File fl = ctx.getExternalFilesDir(null);
            if (fl != null) {
                cachePath = fl.getAbsolutePath();
            }
        }
        if (null == cachePath) {
            cachePath = ctx.getFilesDir().getAbsolutePath();
        }

        // Returned without a trailing separator; initCyvozoPath appends one.
        return cachePath;
    }

    public static String getSdklogPath() {
        return defaultSdKLog;
    }

    public static String getAccomp_v2Path() {
        return defaultV2AccompPath;
    }

    public static String getSkillPath() {
        return defaultSkillPhotoPath;
    }

    public static String getLaunchVideoPath() {
        return defaultLaunchVideoPath;
    }

    public static String getSkinPath() {
        return defaultSkinPath;
    }

    public static String getShortVideoVoicePath() {
        return defaultVoicePath;
    }

    ///////////////////////////////////////////////////////////////////////////
    // 缓存清理
    ///////////////////////////////////////////////////////////////////////////


    public static boolean delete(String directory) {
        // A null, empty or whitespace-only string returns false without touching the file system.
        if (directory == null || directory.trim().length() == 0) {
            return false;
        }

        boolean del = false;
        // Any exception from the recursive delete is caught here and reported as false.
        try {
            del = delete(new File(directory));
        } catch (Exception e) {
        }

        return del;
    }

    /**
     * Deletes recursively: files one by one, subfolders through the String overload, then the
     * folder itself. The result is that last delete, so a child that could not be removed leaves
     * the folder non-empty and gives false. A missing path also gives false.
     */
    public static boolean delete(File directory) {
        if (directory == null) {
            return false;
        }

        if (!directory.exists()) {
            return false;
        }

        if (directory.isFile()) {
            return directory.delete();
        }

        if (directory.isDirectory()) {
            File[] list = directory.listFiles();
            for (File temp : list) {
                if (temp.isFile()) {
                    temp.delete();
                } else if (temp.isDirectory()) {
                    // Recursing through the String overload means an exception inside a subfolder
                    // is caught there, and the loop carries on with the next entry.
                    delete(temp.getAbsolutePath());
                }
            }
            return directory.delete();
        }

        // Reached only for a path that exists but is neither a file nor a folder.
        return false;
    }

    /**
     * 获取外部存储缓存大小
     */
    public static String getCacheSize() {

        // Sums the same eight folders that clearCache empties and formats the total with
        // StoragePathUtil.fileSizeStr, so a cache folder added to one list should be added to the
        // other.
        long size = 0;
        size += StoragePathUtil.getFileSize(new File(getNewImagePath()));
        size += StoragePathUtil.getFileSize(new File(getLiverecordPath()));
        size += StoragePathUtil.getFileSize(new File(getApkPath()));
        size += StoragePathUtil.getFileSize(new File(getAudioPath()));
        size += StoragePathUtil.getFileSize(new File(getShortVideoPath()));
        size += StoragePathUtil.getFileSize(new File(getMusicPath()));
        size += StoragePathUtil.getFileSize(new File(getEffectsPath()));
        size += StoragePathUtil.getFileSize(new File(getSdklogPath()));
        return StoragePathUtil.fileSizeStr(size);
    }


}
