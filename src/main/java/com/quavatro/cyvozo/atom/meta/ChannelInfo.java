/*
 * Finds the channel identifiers (lc, cc, adCode) of the installed app by reading its own APK.
 * obtainFrom first looks in the APK Signing Block for an ID-value pair with CHANNEL_BLOCK_ID:
 * getApkSigningBlock locates the block, getAllIdValue splits it into pairs, and the matching value
 * is decoded as UTF-8. Only when that yields nothing does it scan zip entry names for one starting
 * with META_CHANNEL_KEY and use the rest of the name. Both forms are a ";"-separated list that
 * parseChannelArray maps to fields. Read failures become null and end in a default-valued
 * instance. In debuggable builds, parsed results are validated and invalid ones throw.
 */
package com.quavatro.cyvozo.atom.meta;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.text.TextUtils;

import com.quavatro.cyvozo.atom.utils.Pair;
import com.quavatro.cyvozo.atom.utils.SignatureUtils;
import com.quavatro.cyvozo.atom.utils.SystemInfoUtils;
import com.quavatro.cyvozo.atom.utils.ZipUtils;
import com.quavatro.cyvozo.logger.IKLog;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * 渠道配置信息
 */
public class ChannelInfo {

    public static final String TAG = "ChannelInfo";

    /**
     * V1 - Channel 解析中关键字
     */
    public static final String META_CHANNEL_KEY = "META-INF/channel_";

    /**
     * V2 - Channel 解析中关键字
     */
    public static final int CHANNEL_BLOCK_ID = 0x881155FF;


    /**
     * The three fields are public and mutable, and each new ChannelInfo() starts with these
     * default values.
     */
    public String lc = "3000000000000000";

    public String cc = "GF10000";

    public String adCode = "GF10000";

    /**
     * The defaults, for readers that find no usable channel entry.
     */
    public static final ChannelInfo sDefaultChannelInfo = new ChannelInfo();

    public ChannelInfo() {

    }

    /**
     * Values are stored as given, with no null normalization; isValidChannelInfo is what rejects
     * empty or null fields.
     */
    public ChannelInfo(String lc, String cc, String adCode) {
        this.lc = lc;
        this.cc = cc;
        this.adCode = adCode;
    }

    public String getLicenceId() {
        return lc;
    }

    public String getChannelCode() {
        return cc;
    }

    public String getAdCode() {
        return adCode;
    }

    /**
     * 检查Debug模式下，是否配置的没问题
     *
     * @param info
     */
    public static void checkChannelInfo(ChannelInfo info) {
        // Validation runs only in debuggable builds; other builds accept whatever was parsed.
        boolean isDebug = SystemInfoUtils.isDebuggable();
        if (!isDebug) {
            return;
        }

        IKLog.d(TAG, String.format("正在检查的渠道信息 info: %s", info == null ? "null" : info.toString()));

        if (!isValidChannelInfo(info)) {
            throw new IllegalArgumentException("Invalid ChannelInfo, check your META-INFO from apk");
        }
    }

    /**
     * 渠道数据是否有效
     */
    public static boolean isValidChannelInfo(ChannelInfo info) {
        // Valid only when the object is non-null and lc, cc and adCode are all non-empty.
        return (!(info == null || TextUtils.isEmpty(info.lc) || TextUtils.isEmpty(info.cc) || TextUtils.isEmpty(info.adCode)));
    }

    /**
     * 从apk中读取渠道信息，优先v2签名块，否则v1文件名，均失败时返回默认值
     */
    public static ChannelInfo obtainFrom(Context context) {
        ApplicationInfo applicationInfo = context.getApplicationInfo();
        if (applicationInfo != null) {
            // sourceDir is the path of the installed base APK, which is read directly as a zip
            // file.
            String sourceDir = applicationInfo.sourceDir;
            IKLog.d(TAG, String.format("从apk获取版本信息  dir:%s", sourceDir));
            // 判断使用v2 or v1渠道分割解析
            String v2ChannelInfoString = readChannelV2(sourceDir, CHANNEL_BLOCK_ID);
            // The v1 scan runs only when the v2 string is null or empty. A non-empty v2 string
            // with fewer than three fields skips v1 and falls through to the defaults.
            if (!TextUtils.isEmpty(v2ChannelInfoString)) {
                final ChannelInfo channelInfo = parseChannelArray(v2ChannelInfoString);
                if (channelInfo != null) {
                    checkChannelInfo(channelInfo);
                    return channelInfo;
                }
            } else {
                String[] infoList = readChannelV1(sourceDir, new String[]{META_CHANNEL_KEY});
                if (infoList != null && infoList.length > 0) {
                    final ChannelInfo channelInfo = parseChannelInfo(infoList[0]);
                    if (channelInfo != null) {
                        checkChannelInfo(channelInfo);
                        return channelInfo;
                    }
                }
            }
        }

        // A fresh instance is returned so that callers changing its public fields do not affect
        // one another.
        return new ChannelInfo();
    }

    /**
     * 渠道 0;1;2 -> ChannelInfo
     *
     * @param channel:
     */
    public static ChannelInfo parseChannelArray(String channel) {
        // Field order is reversed relative to the constructor: "A1;C2;L3" gives adCode "A1", cc
        // "C2", lc "L3", and extra fields are ignored. String.split drops trailing empty parts, so
        // "A1;C2;" yields two parts and returns null.
        String[] info = (channel == null) ? new String[0] : channel.split(";");
        if (info.length >= 3) {
            return new ChannelInfo(info[2], info[1], info[0]);
        }
        return null;
    }

    /**
     * 渠道 META-INF/channel_0;1;2 -> ChannelInfo
     *
     * @param channel:
     */
    public static ChannelInfo parseChannelInfo(String channel) {
        String channelInfo = channel;
        if (!TextUtils.isEmpty(channel)) {
            // Drops the 17-character "META-INF/channel_" prefix: "META-INF/channel_A1;C2;L3"
            // becomes "A1;C2;L3". Callers pass entry names that readChannelV1 already matched on
            // that prefix.
            channelInfo = channel.substring(META_CHANNEL_KEY.length());
        }
        return parseChannelArray(channelInfo);
    }

    /**
     * 读取某个 zip 文件中的指定前缀的文件（若几个文件均含前缀，则读取多个）
     *
     * @param archiveFilePath 文件路径
     * @param prefixes        文件名前缀
     * @return 匹配成功的文件名列表
     */
    public static String[] readChannelV1(String archiveFilePath, String[] prefixes) {
        ZipFile apkFile = null;
        try {
            apkFile = new ZipFile(archiveFilePath);
            // apk包内所有文件
            Enumeration<? extends ZipEntry> entries = apkFile.entries();
            // results is parallel to prefixes. Slot i holds the first entry name starting with
            // prefixes[i] and stays null if none matches, which obtainFrom turns into the default
            // through parseChannelArray(null).
            String[] results = new String[prefixes.length];
            ZipEntry entry;
            // 遍历所有文件找到符合条件的文件内容
            int current = 0;
            while (entries.hasMoreElements()) {
                entry = entries.nextElement();
                if (entry == null) {
                    continue;
                }
                String name = entry.getName();
                for (int i = 0; i < prefixes.length; i++) {
                    // Each entry fills at most one slot: the first still-empty slot whose prefix
                    // it matches.
                    if (TextUtils.isEmpty(results[i]) && name.startsWith(prefixes[i])) {
                        results[i] = name;
                        current = current + 1;
                        break;
                    }
                }
                // The scan stops early once every prefix has a match.
                if (current == prefixes.length) {
                    break;
                }
            }

            return results;
        } catch (Exception e) {
            // Any failure, such as a missing file or non-zip content, leads to a null return after
            // finally closes the archive.
            e.printStackTrace();
        } finally {
            if (apkFile != null) {
                try {
                    apkFile.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return null;
    }

    /**
     * 通过APK Signature Scheme v2读取渠道信息
     *
     * @param apkPath
     * @return
     */
    public static String readChannelV2(String apkPath, int id) {
        if (TextUtils.isEmpty(apkPath)) {
            return null;
        }

        return getStringValueById(new File(apkPath), id);
    }

    /***************************  APK getSigningBlock Start  *******************************/

    /**
     * v2签名方案中，每个ID-Value是什么：
     * uint64: size (4 + n)
     * uint32: ID
     * (size - 4) bytes: value
     */

    /**
     * v2签名方案中，getSigningBlock的格式是什么：
     * size of block               8 bytes
     * ID-value pairs             n bytes
     * size of block                  8 bytes (same as the above)
     * magic code                 "APK Sig Block 42" (16 bytes)
     */

    public static Map<Integer, ByteBuffer> getAllIdValue(ByteBuffer apkSigningBlock)
            throws SignatureUtils.SignatureNotFoundException {
        // Sizes and IDs in the signing block are little-endian, so the buffer must be set to that
        // order before getLong/getInt.
        SignatureUtils.checkByteOrderLittleEndian(apkSigningBlock);

        //size of block (8 bytes) + size of block (8 bytes) + magic code (16 bytes) = 32
        ByteBuffer pairs = SignatureUtils.sliceFromTo(apkSigningBlock, 8, apkSigningBlock.capacity() - 24);

        int entryCount = 0;
        Map<Integer, ByteBuffer> result = new LinkedHashMap<>();
        while (pairs.hasRemaining()) {
            entryCount++;
            if (pairs.remaining() < 8) {
                throw new SignatureUtils.SignatureNotFoundException(
                        "Insufficient data to read size of APK Signing Block entry #" + entryCount);
            }
            long lenLong = pairs.getLong();
            // Each length counts the 4-byte ID plus the value. Below 4 cannot hold an ID, and
            // above Integer.MAX_VALUE cannot be indexed in a ByteBuffer.
            if ((lenLong < 4) || (lenLong > Integer.MAX_VALUE)) {
                throw new SignatureUtils.SignatureNotFoundException(
                        "APK Signing Block entry #" + entryCount
                                + " size out of range: " + lenLong);
            }
            int len = (int) lenLong;
            // The next position is taken right after the length, before the ID, so it lands past
            // both ID and value. With len 12, that is a 4-byte ID and an 8-byte value.
            int nextEntryPos = pairs.position() + len;
            if (len > pairs.remaining()) {
                throw new SignatureUtils.SignatureNotFoundException(
                        "APK Signing Block entry #" + entryCount + " size out of range: " + len
                                + ", available: " + pairs.remaining());
            }
            int id = pairs.getInt();
            // A repeated ID overwrites the earlier value, and the LinkedHashMap keeps
            // first-insertion order.
            result.put(id, SignatureUtils.getByteBuffer(pairs, len - 4));
            // APK Signature Scheme v2 block id
            if (id == 1896449818) {
                IKLog.i("find V2 signature block Id : 1896449818");
            }
            // Repositioning explicitly makes the next read start at the following entry,
            // regardless of how far getByteBuffer advanced.
            pairs.position(nextEntryPos);
        }

        // A block with no pairs throws instead of returning an empty map.
        if (result.isEmpty()) {
            throw new SignatureUtils.SignatureNotFoundException(
                    "not have Id-Value Pair in APK Signing Block entry #" + entryCount);
        }


        return result;
    }

    /**
     * 获取所有的ID与其对于的值
     *
     * @param destApkFile 目标Apk包File
     * @return 所有的ID与其对于的值
     */
    public static Map<Integer, ByteBuffer> getAllIdValueMap(File destApkFile) {

        // Returns null for a path that is not an existing regular file. Any parsing exception,
        // including a missing signing block or a ZIP64 archive, is printed and also becomes null.
        if ((destApkFile == null) || (!destApkFile.exists()) || (!destApkFile.isFile())) {
            return null;
        }
        try {
            ByteBuffer apkSigningBlock = getApkSigningBlock(destApkFile);
            return getAllIdValue(apkSigningBlock);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Returns null when the file is not an existing regular file; otherwise failures are thrown to
     * the caller. The finally block closes the file on both success and failure.
     */
    public static ByteBuffer getApkSigningBlock(File destApkFile) throws Exception {

        if (destApkFile != null && destApkFile.exists() && destApkFile.isFile()) {
            RandomAccessFile mRandomAccessFile = null;
            try {
                // 以只读方式打开apk文件
                mRandomAccessFile = new RandomAccessFile(destApkFile, "r");
                // The end-of-central-directory record gives the central directory offset, and the
                // signing block sits directly before the central directory.
                Pair<ByteBuffer, Long> eocdAndOffsetInFile = SignatureUtils.getEocd(mRandomAccessFile);
                ByteBuffer eocdBuf = eocdAndOffsetInFile.getFirst();
                long eocdOffset = eocdAndOffsetInFile.getSecond();

                // ZIP64 archives are rejected before searching for the signing block.
                if (ZipUtils.isZip64EndOfCentralDirectoryLocatorPresent(mRandomAccessFile, eocdOffset)) {
                    throw new SignatureUtils.SignatureNotFoundException("ZIP64 APK not supported");
                }
                Pair<ByteBuffer, Long> apkSigningBlock =
                        SignatureUtils.findApkSigningBlock(
                                mRandomAccessFile,
                                SignatureUtils.getCentralDirOffset(eocdBuf, eocdOffset));

                return apkSigningBlock.getFirst();

            } finally {
                if (mRandomAccessFile != null) {
                    mRandomAccessFile.close();
                }
            }
        }
        return null;

    }


    /**
     * 获取指定ID的ByteBuffer value
     *
     * @param destApkFile 目标Apk文件
     * @param id          指定ID
     * @return 指定ID的ByteBuffer value
     */
    public static ByteBuffer getByteBufferValueById(File destApkFile, int id) {
        if ((destApkFile == null) || (!destApkFile.exists()) || (!destApkFile.isFile())) {
            return null;
        }
        Map<Integer, ByteBuffer> idValue = getAllIdValueMap(destApkFile);
        IKLog.i("getByteBufferValueById , destApk " + destApkFile.getAbsolutePath() + " IdValueMap = " + idValue);
        if (idValue != null) {
            return idValue.get(id);
        }

        return null;
    }

    /**
     * 获取指定ID的字节数组
     *
     * @param destApkFile 目标Apk文件
     * @param id          指定ID
     * @return 指定ID的字节数组
     */
    public static byte[] getByteValueById(File destApkFile, int id) {

        if ((destApkFile == null) || (!destApkFile.exists()) || (!destApkFile.isFile())) {
            return null;
        }

        ByteBuffer byteBufferValue = getByteBufferValueById(destApkFile, id);

        IKLog.i("getByteValueById , id = " + id + " , value = " + byteBufferValue);

        if (byteBufferValue != null) {
            // Copies only the bytes between position and limit, shifted by arrayOffset because the
            // value may be a view into a larger backing array. This requires an array-backed
            // buffer; otherwise array() throws, which getStringValueById catches.
            byte[] array = byteBufferValue.array();
            return Arrays.copyOfRange(array,
                    byteBufferValue.arrayOffset() + byteBufferValue.position(),
                    byteBufferValue.arrayOffset() + byteBufferValue.limit());
        }
        return null;
    }

    /**
     * 获取指定ID的字串
     *
     * @param destApkFile 目标Apk文件
     * @param id          指定ID
     * @return 指定ID的字串
     */
    public static String getStringValueById(File destApkFile, int id) {

        if ((destApkFile == null) || (!destApkFile.exists()) || (!destApkFile.isFile())) {
            return null;
        }


        try {
            byte[] byteValue = getByteValueById(destApkFile, id);
            // An empty value is treated like a missing one and yields null. Any error while
            // reading or decoding is printed and also yields null.
            if (byteValue != null && byteValue.length > 0) {
                return new String(byteValue, "UTF-8");
            }

        } catch (Throwable t) {
            t.printStackTrace();
        }

        return null;
    }


    /****************************  APK getSigningBlock End  ********************************/

    @Override
    public String toString() {
        // checkChannelInfo logs this text in debuggable builds.
        return "ChannelInfo{" +
                "lc='" + lc + '\'' +
                ", cc='" + cc + '\'' +
                ", adCode='" + adCode + '\'' +
                '}';
    }
}
