// Stand-in for the BytePlus effect SDK's render manager (native): keeps the log level and callback.
package com.dorratro.labcv.effectsdk;

public class RenderManager {
    public EffectsSDKEffectConstants.LogLevel logLevel = EffectsSDKEffectConstants.LogLevel.BEF_AI_LOG_LEVEL_DEFAULT;
    public LogCallBack logCallBack;

    public void setLogLevel(EffectsSDKEffectConstants.LogLevel level) {
        logLevel = level;
    }

    public void registerLogCallback(LogCallBack callBack) {
        logCallBack = callBack;
    }
}
