// Stand-in for Tencent MMKV's com.tencent.mmkv.MMKVRecoverStrategic (what to do with a damaged file).
package com.tencent.mmkv;

public enum MMKVRecoverStrategic {
    /** Drop the damaged content and start the file empty. */
    OnErrorDiscard
}
