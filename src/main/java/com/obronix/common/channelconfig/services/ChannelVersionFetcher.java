/*
 * Reads channel info from the installed APK, where it is carried in the name of a zip entry
 * starting with META-INF/channel_ followed by licence id, ad code and channel code separated by
 * semicolons. The info is loaded once, on the first getter call, through a double-checked lock.
 * The zip scan finds the entry name, parse splits it, and isValid accepts it. Anything missing,
 * unreadable or incomplete falls back to ChannelInfo.sDefaultChannelInfo.
 */
package com.obronix.common.channelconfig.services;

import android.app.Application;
import android.text.TextUtils;

import com.quavatro.cyvozo.logger.IKLog;
import com.quavatro.cyvozo.atom.meta.ChannelInfo;

import java.io.IOException;
import java.util.zip.ZipFile;

public class ChannelVersionFetcher {
    public Application mApp;
    public ChannelInfo mChannelInfo;

    public ChannelVersionFetcher(Application app){
        this.mApp = app;
    }

    /**
     * 首次使用时从apk中加载渠道信息
     */
    private void checkChannelInfoLock() {
        // This uses the same double-checked pattern as the metadata fetcher: the lock is taken
        // only while nothing is cached.
        if (null == mChannelInfo) {
            synchronized (this) {
                if (null == mChannelInfo) {
                    mChannelInfo = loadChannelInfo();
                }
            }
        }
    }

    public String getAdTraceCode() {
        checkChannelInfoLock();
        return mChannelInfo.getAdCode();
    }

    public String getChannelCode() {
        checkChannelInfoLock();
        return mChannelInfo.getChannelCode();
    }

    public String getLicenceId() {
        checkChannelInfoLock();
        return mChannelInfo.getLicenceId();
    }

    /**
     * 命名规则 META-INF/channel_
     */
    public final static String META_KEY = "META-INF/channel_";

    /**
     * All three fields must be non-empty, so a single blank field rejects the whole entry in
     * favour of the default.
     */
    private boolean isValid(ChannelInfo channelInfo) {
        return channelInfo != null && !TextUtils.isEmpty(channelInfo.getLicenceId()) && !TextUtils.isEmpty(channelInfo.getAdCode()) && !TextUtils.isEmpty(channelInfo.getChannelCode());
    }

    private ChannelInfo loadChannelInfo() {
        // Starting from the default means that a null parse, a failed validation or any exception
        // leaves the default in place.
        ChannelInfo rst = ChannelInfo.sDefaultChannelInfo;
        try {
            ChannelInfo tmpResult = readChannelInfoFromApk();
            if (isValid(tmpResult)) {
                // Logging is guarded on its own so that a failure while formatting cannot discard
                // a valid result.
                try {
                    IKLog.d("从apk中读取到渠道信息 info: %s", tmpResult);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                rst = tmpResult;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return rst;
    }

    private ChannelInfo parse(String input){
        if (!TextUtils.isEmpty(input)) {
            // The input is a full entry name, so the prefix is cut off. For example,
            // META-INF/channel_L1;A2;C3 becomes L1;A2;C3.
            input = input.substring(META_KEY.length());
        }
        String []args= new String[0];
        // When no entry matched, input is null, args stays empty and null is returned.
        if (input != null) {
            args = input.split(";");
        }

        if (args.length >= 3) {
            String locenceId = args[0];
            String adCode = args[1];
            String cc = args[2];
            // The constructor order differs from the name order: L1;A2;C3 yields ChannelInfo(L1,
            // C3, A2). Any parts after the third are ignored.
            return new ChannelInfo(locenceId, cc, adCode);
        }
        return null;
    }

    /**
     * 从Apk中读取渠道信息
     */
    private ChannelInfo readChannelInfoFromApk() {
        String sourceDir = mApp.getApplicationInfo().sourceDir;
        IKLog.d("从apk: %s", sourceDir);
        // Only one prefix is requested, so slot 0 is the only result. It is null when no entry
        // matched.
        return parse(readChannelInfoFromApk(sourceDir, new String[]{META_KEY})[0]);
    }

    private void closeZipFile(ZipFile zipFile) {
        if (zipFile != null) {
            try {
                zipFile.close();
            } catch (IOException e) {
                IKLog.e(e, "关闭ZipFile发生异常");
            }
        }
    }

    /**
     * 新版渠道包信息读取
     */
    private String[] readChannelInfoFromApk(String apkFile, String[] relativePrefixes) {
        int size = relativePrefixes.length;
        String[] result = new String[size];
        int found = 0;
        java.util.zip.ZipFile apkZip = null;
        try {
            try {
                apkZip = new java.util.zip.ZipFile(apkFile);
                java.util.Enumeration<? extends java.util.zip.ZipEntry> entries = apkZip.entries();
                while (entries.hasMoreElements()) {
                    java.util.zip.ZipEntry entry = entries.nextElement();
                    if (entry != null) {
                        String entryName = entry.getName();
                        for (int i = 0; i < size; i++) {
                            // Each slot keeps the first matching entry in zip order, and later
                            // entries with the same prefix are ignored. The break stops one entry
                            // from filling two slots.
                            if (TextUtils.isEmpty(result[i]) && entryName.startsWith(relativePrefixes[i])) {
                                result[i] = entryName;
                                found++;
                                break;
                            }
                        }
                        // Scanning ends as soon as every prefix has a match, so the rest of the
                        // archive is not walked.
                        if (found == size)
                            break;
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        } finally {
            // The archive is closed here on every path. An IOException above leaves any unfilled
            // slots null.
            closeZipFile(apkZip);
        }
        return result;
    }
}
