package com.wellara.ikrisk.devicefingerprint.abstraction

import android.content.Context
import fingerprint.api.FingerprintAgent

/**
 * Returns the agent of one vendor SDK; AgentRegistry registers it under its sdkName.
 */
interface DeviceFingerprintCollectAgentExtension<T : FingerprintAgent> {

    /**
     * 实现该方法用于返回一个三方SDK实例
     *
     */
    fun getAgentInstance(context: Context): T
}
