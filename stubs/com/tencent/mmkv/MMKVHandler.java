// Stand-in for Tencent MMKV's com.tencent.mmkv.MMKVHandler (error and log callbacks an app registers).
package com.tencent.mmkv;

public interface MMKVHandler {

    /** Called when a file's checksum does not match its content. */
    MMKVRecoverStrategic onMMKVCRCCheckFail(String mmapID);

    /** Called when a file ends inside an entry (its length does not fit its content). */
    MMKVRecoverStrategic onMMKVFileLengthError(String mmapID);

    /** True to receive MMKV's log lines through {@link #mmkvLog} instead of logcat. */
    boolean wantLogRedirecting();

    void mmkvLog(MMKVLogLevel level, String file, int line, String function, String message);
}
