// Stand-in for the BytePlus effect SDK's constants (vendor SDK, not on Maven Central).
package com.dorratro.labcv.effectsdk;

public class EffectsSDKEffectConstants {
    public enum Rotation { CLOCKWISE_ROTATE_0, CLOCKWISE_ROTATE_90, CLOCKWISE_ROTATE_180, CLOCKWISE_ROTATE_270 }

    public enum TextureFormat { Texure2D }

    public enum LogLevel {
        BEF_AI_LOG_LEVEL_NONE, BEF_AI_LOG_LEVEL_DEFAULT, BEF_AI_LOG_LEVEL_VERBOSE, BEF_AI_LOG_LEVEL_DEBUG,
        BEF_AI_LOG_LEVEL_INFO, BEF_AI_LOG_LEVEL_WARN, BEF_AI_LOG_LEVEL_ERROR, BEF_AI_LOG_LEVEL_FATAL, BEF_AI_LOG_LEVEL_SILENT
    }
}
