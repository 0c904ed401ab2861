// Stand-in for Tencent MMKV's com.tencent.mmkv.MMKVLogLevel (log levels MMKV hands to an MMKVHandler).
package com.tencent.mmkv;

public enum MMKVLogLevel {
    LevelDebug,
    LevelInfo,
    LevelWarning,
    LevelError
}
