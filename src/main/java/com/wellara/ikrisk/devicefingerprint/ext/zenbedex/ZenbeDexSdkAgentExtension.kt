/*
 * Lazily builds one process-wide ZenbedexAgent for device fingerprint collection and returns it
 * from getAgentInstance. The companion object holds the shared state: an overseas flag, an option
 * map seeded with install-packages collection disabled, and the cached agent. The partner code and
 * app name come from string resources. Set enableOverseasSupport and putOptionConfigs before the
 * first getAgentInstance call, because the config is assembled only once; later calls still store
 * their values but log a warning.
 */
package com.wellara.ikrisk.devicefingerprint.ext.zenbedex

import android.annotation.SuppressLint
import android.content.Context

import androidx.annotation.Keep

import cn.zenbedex.android.shell.FMAgent

import com.wellara.ikrisk.devicefingerprint.abstraction.DeviceFingerprintCollectAgentExtension

import fingerprint.zenbedex.ZenbedexAgent
import fingerprint.zenbedex.config.ZenbedexConfig
import zenbedex.log.ZenbeDexLog
import risk.resource.ResourceStrings

class ZenbeDexSdkAgentExtension @Keep constructor() : DeviceFingerprintCollectAgentExtension<ZenbedexAgent> {

    override fun getAgentInstance(context: Context): ZenbedexAgent {
        // Double-checked locking: the outer check skips the lock once the agent exists, and the
        // inner check stops two threads that both saw null from each creating an agent.
        if (mZenbeDexSdkAgent == null) {
            synchronized(ZenbeDexSdkAgentExtension::class.java) {
                if (mZenbeDexSdkAgent == null) {
                    // Missing partner code or app name resources fall back to an empty string
                    // instead of failing.
                    mZenbeDexSdkAgent = ZenbedexAgent(
                        ZenbedexConfig(
                            isOverseas = isOverseaSupport,
                            isProduction = getDefaultTdEnv(),
                            partnerCode = getDefaultTdPartnerCode(context) ?: "",
                            appName = getDefaultTdAppName(context) ?: "",
                            extras = mOptionConfigs
                        )
                    )
                }
            }
        }

        return mZenbeDexSdkAgent!!
    }

    companion object {
        private var isOverseaSupport: Boolean = false

        const val CONFIG_KEY_TD_PARTNER_CODE = "ikrisk_td_partner_code"
        private val mOptionConfigs: HashMap<String, Any> = getDefaultTdOptions()

        /**
         * Volatile so that a thread taking the unlocked fast path sees the fully published agent.
         */
        @SuppressLint("StaticFieldLeak")
        @Volatile
        private var mZenbeDexSdkAgent: ZenbedexAgent? = null

        const val CONFIG_KEY_TD_APPNAME = "ikrisk_td_appname"

        @JvmStatic
        fun enableOverseasSupport(enabled: Boolean) {
            // Setting this after initialization only logs a warning; the value is still stored.
            if (hasInit()) {
                ZenbeDexLog.warn("${TAG} 已经初始化, 请在该类初始化前设置enableOverseasSupport")
            }

            isOverseaSupport = enabled
        }

        @JvmStatic
        fun getDefaultTdPartnerCode(context: Context): String? {
            return ResourceStrings.getStringResource(context, CONFIG_KEY_TD_PARTNER_CODE)
        }

        @JvmStatic
        fun getDefaultTdAppName(context: Context): String? {
            return ResourceStrings.getStringResource(context, CONFIG_KEY_TD_APPNAME)
        }

        @JvmStatic
        fun getDefaultTdEnv(): Boolean {
            return true
        }

        @JvmStatic
        fun getDefaultTdOptions(): HashMap<String, Any> {
            return hashMapOf<String, Any>(
                FMAgent.OPTION_INSTALLPACKAGES_ENABLE to false
            )
        }

        @JvmStatic
        fun hasInit(): Boolean {
            // True only when the built agent reports ready, not merely when it exists; false while
            // no agent has been created.
            return mZenbeDexSdkAgent?.isReady() ?: false
        }

        @JvmStatic
        fun putOptionConfigs(options: Map<String, Any>) {
            if (hasInit()) {
                ZenbeDexLog.warn("${TAG} 已经初始化, 请在该类初始化前设置options")
            }

            // Incoming values replace any keys already present, including the default
            // install-packages option.
            mOptionConfigs.putAll(options)
        }

        const val TAG = "ZenbeDexSdkAgentExtension"
    }
}
