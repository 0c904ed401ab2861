// Stand-in for Tencent MMKV (com.tencent.mmkv.MMKV, a native mmap key-value store shipped as an AAR
// with .so files). A small key-value store on files, with the members the app calls: each instance
// keeps its entries in memory and appends every change to <rootPath>/<mmapID>, with a CRC32 of the
// file in <mmapID>.crc, the way MMKV appends to its log. When the reserved space is used up the live
// entries are written back (and the space grows); trim() writes them back and shrinks the space.
// The mode and cryptKey arguments are accepted as MMKV takes them; the stand-in serves one process
// and stores plain UTF-8.
package com.tencent.mmkv;

import android.content.Context;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.zip.CRC32;

/**
 * Opening a store replays its record log into an in-memory map, so a later put overwrites an
 * earlier one and a remove drops the key. Each change is appended and the CRC is extended. A
 * write-back rewrites only the live entries and recomputes the checksum. Instances are cached by
 * absolute file path, so repeated opens share one object and its lock. A damaged file is reported
 * to the registered handler, then emptied.
 */
public class MMKV {

    /** Loads MMKV's native libraries; the stand-in has none, so it never calls one. */
    public interface LibLoader {
        void loadLibrary(String libName);
    }

    private static final String TAG = "MMKV";
    private static final int PAGE_SIZE = 4096;
    private static final byte OP_REMOVE = 0;
    private static final byte OP_PUT = 1;

    private static String sRootDir;
    private static MMKVHandler sHandler;
    private static final Map<String, MMKV> sInstances = new HashMap<>();

    private final String mMmapID;
    private final File mFile;
    private final File mCrcFile;
    private final LinkedHashMap<String, String> mEntries = new LinkedHashMap<>();
    private final CRC32 mCrc = new CRC32();
    /** Bytes of log written to the file. */
    private long mActualSize;
    /** Space reserved for the file, in whole pages. */
    private long mCapacity = PAGE_SIZE;

    private MMKV(String mmapID, File file) {
        mMmapID = mmapID;
        mFile = file;
        mCrcFile = new File(file.getPath() + ".crc");
        load();
    }

    public static String initialize(Context context) {
        return initialize(context, null);
    }

    /**
     * The loader argument is ignored here; MMKV itself, when given a loader, loads its native
     * libraries through it instead of through System.loadLibrary.
     */
    public static String initialize(Context context, LibLoader loader) {
        String root = context.getFilesDir().getAbsolutePath() + File.separator + "mmkv";
        synchronized (MMKV.class) {
            new File(root).mkdirs();
            sRootDir = root;
        }
        log(MMKVLogLevel.LevelInfo, "initialize", "root dir: " + root);
        return root;
    }

    /** Null until {@link #initialize} has run. */
    public static synchronized String getRootDir() {
        return sRootDir;
    }

    public static synchronized void registerHandler(MMKVHandler handler) {
        sHandler = handler;
    }

    /**
     * Opens (or returns the already open) store {@code mmapID} in {@code rootPath}, or in the root
     * dir when rootPath is null.
     */
    public static MMKV mmkvWithID(String mmapID, int mode, String cryptKey, String rootPath) {
        synchronized (MMKV.class) {
            if (sRootDir == null) {
                throw new IllegalStateException("You should Call MMKV.initialize() first.");
            }
            File file = new File(rootPath != null ? rootPath : sRootDir, mmapID);
            String key = file.getAbsolutePath();
            MMKV kv = sInstances.get(key);
            if (kv == null) {
                kv = new MMKV(mmapID, file);
                sInstances.put(key, kv);
            }
            return kv;
        }
    }

    public String mmapID() {
        return mMmapID;
    }

    /** Bytes of the file in use, stale entries included until a write-back. */
    public synchronized long actualSize() {
        return mActualSize;
    }

    /** Size reserved for the file. */
    public synchronized long totalSize() {
        return mCapacity;
    }

    public synchronized long count() {
        return mEntries.size();
    }

    public synchronized String[] allKeys() {
        return mEntries.keySet().toArray(new String[0]);
    }

    /** A null value removes the key, as MMKV does. */
    public synchronized boolean encode(String key, String value) {
        if (key == null || key.isEmpty()) {
            return false;
        }
        if (value == null) {
            removeValuesForKeys(new String[]{key});
            return true;
        }
        String old = mEntries.put(key, value);
        if (!persist(record(OP_PUT, key, value))) {
            if (old == null) {
                mEntries.remove(key);
            } else {
                mEntries.put(key, old);
            }
            return false;
        }
        return true;
    }

    public synchronized void removeValuesForKeys(String[] keys) {
        if (keys == null) {
            return;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (String key : keys) {
            if (key != null && mEntries.containsKey(key)) {
                mEntries.remove(key);
                byte[] rec = record(OP_REMOVE, key, null);
                out.write(rec, 0, rec.length);
            }
        }
        if (out.size() > 0 && !persist(out.toByteArray())) {
            log(MMKVLogLevel.LevelError, "removeValuesForKeys", "fail to remove keys from " + mMmapID);
        }
    }

    public synchronized String decodeString(String key, String defaultValue) {
        String value = mEntries.get(key);
        return value != null ? value : defaultValue;
    }

    public String getString(String key, String defaultValue) {
        return decodeString(key, defaultValue);
    }

    public MMKV putString(String key, String value) {
        encode(key, value);
        return this;
    }

    /** Writes back the live entries and shrinks the reserved space to fit them. */
    public synchronized void trim() {
        long before = mCapacity;
        if (writeBack(true)) {
            log(MMKVLogLevel.LevelInfo, "trim", String.format("%s: %d -> %d", mMmapID, before, mCapacity));
        }
    }

    // ---------------------------------------------------------------------------------------------

    private void load() {
        File dir = mFile.getParentFile();
        if (dir != null) {
            dir.mkdirs();
        }
        byte[] data = new byte[0];
        if (mFile.exists()) {
            try {
                data = readAll(mFile);
            } catch (IOException e) {
                log(MMKVLogLevel.LevelError, "load", "fail to read " + mFile + ": " + e);
            }
        }
        if (data.length > 0) {
            CRC32 check = new CRC32();
            check.update(data, 0, data.length);
            if (readStoredCrc() != check.getValue()) {
                log(MMKVLogLevel.LevelWarning, "load", "check crc fail: " + mMmapID);
                data = recover(handlerStrategy(mMmapID, true));
            } else if (!parse(data)) {
                log(MMKVLogLevel.LevelWarning, "load", "file length error: " + mMmapID);
                data = recover(handlerStrategy(mMmapID, false));
            }
        }
        mActualSize = data.length;
        mCrc.reset();
        mCrc.update(data, 0, data.length);
        mCapacity = pagesFor(mActualSize);
        log(MMKVLogLevel.LevelInfo, "load", String.format("loaded [%s] with %d values", mMmapID, mEntries.size()));
    }

    private static MMKVRecoverStrategic handlerStrategy(String mmapID, boolean crcFail) {
        MMKVHandler handler;
        synchronized (MMKV.class) {
            handler = sHandler;
        }
        if (handler == null) {
            return MMKVRecoverStrategic.OnErrorDiscard;
        }
        return crcFail ? handler.onMMKVCRCCheckFail(mmapID) : handler.onMMKVFileLengthError(mmapID);
    }

    /** OnErrorDiscard is the one strategy there is: the damaged content is dropped. */
    private byte[] recover(MMKVRecoverStrategic strategy) {
        log(MMKVLogLevel.LevelWarning, "recover", mMmapID + ": " + strategy);
        mEntries.clear();
        mActualSize = 0;
        mCrc.reset();
        writeBack(true);
        return new byte[0];
    }

    private boolean parse(byte[] data) {
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
        try {
            while (in.available() > 0) {
                byte op = in.readByte();
                String key = readString(in);
                if (op == OP_PUT) {
                    mEntries.put(key, readString(in));
                } else if (op == OP_REMOVE) {
                    mEntries.remove(key);
                } else {
                    mEntries.clear();
                    return false;
                }
            }
            return true;
        } catch (IOException e) {
            mEntries.clear();
            return false;
        }
    }

    private static String readString(DataInputStream in) throws IOException {
        int len = in.readInt();
        if (len < 0 || len > in.available()) {
            throw new EOFException();
        }
        byte[] bytes = new byte[len];
        in.readFully(bytes);
        return new String(bytes, StandardCharsets.UTF_8);
    }

    private static byte[] record(byte op, String key, String value) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        try {
            out.writeByte(op);
            byte[] k = key.getBytes(StandardCharsets.UTF_8);
            out.writeInt(k.length);
            out.write(k);
            if (op == OP_PUT) {
                byte[] v = value.getBytes(StandardCharsets.UTF_8);
                out.writeInt(v.length);
                out.write(v);
            }
        } catch (IOException impossible) {
            throw new IllegalStateException(impossible);
        }
        return bytes.toByteArray();
    }

    /** Appends a change; when it does not fit, writes back the live entries (growing if needed). */
    private boolean persist(byte[] rec) {
        if (mActualSize + rec.length > mCapacity) {
            return writeBack(false);
        }
        try (FileOutputStream out = new FileOutputStream(mFile, true)) {
            out.write(rec);
        } catch (IOException e) {
            log(MMKVLogLevel.LevelError, "persist", "fail to append to " + mFile + ": " + e);
            return false;
        }
        mCrc.update(rec, 0, rec.length);
        mActualSize += rec.length;
        return writeCrc();
    }

    private boolean writeBack(boolean shrink) {
        ByteArrayOutputStream all = new ByteArrayOutputStream();
        for (Map.Entry<String, String> e : mEntries.entrySet()) {
            byte[] rec = record(OP_PUT, e.getKey(), e.getValue());
            all.write(rec, 0, rec.length);
        }
        byte[] data = all.toByteArray();
        try (FileOutputStream out = new FileOutputStream(mFile, false)) {
            out.write(data);
        } catch (IOException e) {
            log(MMKVLogLevel.LevelError, "writeBack", "fail to write " + mFile + ": " + e);
            return false;
        }
        mCrc.reset();
        mCrc.update(data, 0, data.length);
        mActualSize = data.length;
        if (shrink) {
            mCapacity = pagesFor(mActualSize);
        } else {
            while (mCapacity < mActualSize) {
                mCapacity *= 2;
            }
        }
        return writeCrc();
    }

    private boolean writeCrc() {
        try (DataOutputStream out = new DataOutputStream(new FileOutputStream(mCrcFile, false))) {
            out.writeLong(mCrc.getValue());
            return true;
        } catch (IOException e) {
            log(MMKVLogLevel.LevelError, "writeCrc", "fail to write " + mCrcFile + ": " + e);
            return false;
        }
    }

    private long readStoredCrc() {
        try (DataInputStream in = new DataInputStream(new FileInputStream(mCrcFile))) {
            return in.readLong();
        } catch (IOException e) {
            return -1;
        }
    }

    private static long pagesFor(long size) {
        long pages = (size + PAGE_SIZE - 1) / PAGE_SIZE;
        return Math.max(1, pages) * PAGE_SIZE;
    }

    private static byte[] readAll(File file) throws IOException {
        try (FileInputStream in = new FileInputStream(file)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            return out.toByteArray();
        }
    }

    private static void log(MMKVLogLevel level, String function, String message) {
        MMKVHandler handler;
        synchronized (MMKV.class) {
            handler = sHandler;
        }
        if (handler != null && handler.wantLogRedirecting()) {
            // Unlike MMKV, which hands the handler the native source file and line, this passes a
            // fixed Java file name and the line in this class that called log.
            int line = new Throwable().getStackTrace()[1].getLineNumber();
            handler.mmkvLog(level, "MMKV.java", line, function, message);
            return;
        }
        int priority;
        switch (level) {
            case LevelDebug:
                priority = Log.DEBUG;
                break;
            case LevelWarning:
                priority = Log.WARN;
                break;
            case LevelError:
                priority = Log.ERROR;
                break;
            default:
                priority = Log.INFO;
        }
        Log.println(priority, TAG, message);
    }
}
