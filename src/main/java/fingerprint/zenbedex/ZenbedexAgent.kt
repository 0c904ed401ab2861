/*
 * Adapts the FMAgent SDK to the FingerprintAgent contract. A caller passes the remote map to
 * parseConfig, then hands the result to initialize, which checks the switch and partner code,
 * merges them with the local ZenbedexConfig and starts the SDK through FMAgentCompat. Readiness
 * needs both the stored merged config and the stored context, and fetchBlackbox reads a
 * fingerprint only when both are set.
 */
package fingerprint.zenbedex

import android.content.Context
import android.text.TextUtils
import cn.zenbedex.android.shell.FMAgent
import com.quavatro.thirdparty.zenbedex_fraudmetrix.FMAgentCompat
import fingerprint.api.FingerprintAgent
import fingerprint.config.AgentConfig
import fingerprint.config.RemoteConfig
import fingerprint.zenbedex.config.ZenbedexConfig
import fingerprint.zenbedex.config.ZenbedexRemoteConfig
import zenbedex.log.ZenbeDexLog

open class ZenbedexAgent(defaultConfig: ZenbedexConfig) : FingerprintAgent {

    private val config: ZenbedexConfig = defaultConfig
    /**
     * Holds the merged ZenbedexConfig built in initialize, not a RemoteConfig.
     */
    private var remoteConfig: AgentConfig? = null
    private var context: Context? = null
    override val sdkName: String = "ZenbeDex SDK"

    override fun parseConfig(remoteConfigs: Map<String, Any>): RemoteConfig? {
        // Only a nested map under the "td" key is parsed; a missing key or any other value type
        // yields null.
        val value = remoteConfigs["td"]
        return when (value) {
            is Map<*, *> -> ZenbedexRemoteConfig.Parser.parse(value)
            else -> null
        }
    }

    /**
     * @param remoteConfig 远程参数 [ZenbedexRemoteConfig]
     */
    override fun initialize(context: Context, remoteConfig: RemoteConfig, callback: (Boolean, String?) -> Unit) {
        if (this.isReady()) {
            callback.invoke(true, "ZenbeDex SDK 无需重复加载")
            return
        }
        // Only a config produced by parseConfig is accepted, since a plain RemoteConfig has no
        // partnerCode.
        if (remoteConfig !is ZenbedexRemoteConfig) {
            callback.invoke(false, "ZenbeDex SDK 无法加载, 请使用由Agent解析出的配置")
            return
        }
        // A null switch counts as off, so the SDK loads only when the remote flag is true.
        val switchParam = remoteConfig.switchEnabled == true
        if (!switchParam) {
            callback.invoke(false, "ZenbeDex SDK: 风控开关未开启, 无需加载SDK")
            return
        }
        val partnerCodeParam = remoteConfig.partnerCode
        if (TextUtils.isEmpty(partnerCodeParam)) {
            callback.invoke(false, "ZenbeDex SDK: partnerCode为空, 无法加载SDK")
            return
        }
        val cx = context.applicationContext ?: context
        val partnerCode: String
        // A non-empty local partnerCode overrides the remote one; otherwise the remote value,
        // already checked non-empty above, is used.
        if (this.config.partnerCode.isEmpty()) {
            ZenbeDexLog.info("正在使用风控远程 partnerCode 配置 = ${remoteConfig.partnerCode}")
            partnerCode = remoteConfig.partnerCode ?: ""
        } else {
            ZenbeDexLog.info("正在使用自定义的 ZenbeDex SDK partnerCode 参数 = ${this.config.partnerCode}")
            partnerCode = this.config.partnerCode
        }
        val mergedConfig = ZenbedexConfig(
            isOverseas = this.config.isOverseas,
            isProduction = this.config.isProduction,
            appName = this.config.appName,
            partnerCode = partnerCode,
            extras = this.config.extras
        )
        // This is stored before the SDK replies, so isReady stays false until the callback sets
        // context.
        this.remoteConfig = mergedConfig
        val env = if (mergedConfig.isProduction) {
            FMAgent.ENV_PRODUCTION
        } else {
            FMAgent.ENV_SANDBOX
        }
        // Entries from extras take precedence: app name and partner code are added only when
        // absent, but the domain option is overwritten whenever isOverseas is true.
        val options: MutableMap<String, Any> = mergedConfig.extras?.toMutableMap() ?: HashMap()
        if (options[FMAgent.OPTION_APP_NAME] == null && !TextUtils.isEmpty(mergedConfig.appName)) {
            options[FMAgent.OPTION_APP_NAME] = mergedConfig.appName
        }
        if (options[FMAgent.OPTION_PARTNER_CODE] == null) {
            options[FMAgent.OPTION_PARTNER_CODE] = mergedConfig.partnerCode.trim()
        }
        if (mergedConfig.isOverseas) {
            options[FMAgent.OPTION_DOMAIN] = "https://sgfp.zenbedex.net"
        }
        ZenbeDexLog.info("ZenbeDex SDK 是否使用海外配置 = ${mergedConfig.isOverseas}")
        // 同盾设备指纹SDK初始化
        FMAgentCompat.init(
            cx, env, options,
            object : FMAgentCompat.FMAgentCompatInitCallback {
                override fun onEvent(blackbox: String?) {
                    // 返回的blackbox为null时视为初始化失败
                    if (blackbox != null) {
                        // Setting context completes readiness; after a null blackbox the agent
                        // stays not ready, so a later initialize call tries again.
                        this@ZenbedexAgent.context = context
                        callback.invoke(true, null)
                    } else {
                        callback.invoke(false, "同盾FMCallback中返回的blackbox为null")
                    }
                }
            })
    }

    open val blackboxKey = "tdid"
    override fun fetchBlackbox(callback: (String, String?) -> Unit) {
        if (this.isReady()) {
            val fp = FMAgent.onEvent(context)
            callback.invoke(blackboxKey, fp)
        } else {
            ZenbeDexLog.warn("同盾SDK未初始化, 暂时无法获取blackbox(同盾设备指纹)")
            callback.invoke(blackboxKey, null)
        }
    }

    open fun isReady(): Boolean {
        return this.context != null && this.remoteConfig != null
    }

}
