/*
 * Lets an extension supply a vendor SDK's fingerprint agent for a context, or null when it has
 * none.
 */
package com.wellara.ikrisk.devicefingerprint.abstraction

import android.content.Context
import fingerprint.api.FingerprintAgent

interface DeviceFingerprintCollectAgentExtension {

    /**
     * 实现该方法用于返回一个三方SDK实例
     *
     */
    fun getAgentInstance(context: Context): FingerprintAgent?
}
