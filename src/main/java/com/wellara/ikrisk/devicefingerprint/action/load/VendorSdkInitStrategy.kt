/*
 * Loads fingerprint agents through an AgentRegistry, then gives each registered agent its own part
 * of the remote risk config and initializes it. The registry must load agents before its agents
 * map is read, so loading comes first. If the remote config has no SDK list, one failure with a
 * null agent name is reported and no agent is initialized. Otherwise each agent's result reaches
 * the optional loaded or failed listener through the agent's initialize callback.
 */
package com.wellara.ikrisk.devicefingerprint.action.load

import android.content.Context
import com.wellara.ikrisk.devicefingerprint.model.RiskServiceRemoteConfig
import fingerprint.api.FingerprintAgent
import fingerprint.config.RemoteConfig
import fingerprint.registry.AgentRegistry
import risk.fingerprint.log.RiskFingerprintLog

open class VendorSdkInitStrategy(private val installStrategy : AgentRegistry) {
    /**
     * 初始化插件
     */
    fun initVendorSdks(
        context: Context,
        remoteConfig: RiskServiceRemoteConfig,
        onAgentLoaded: ((modelName: String, fpa:FingerprintAgent) -> Unit)?,
        onLoadedListener: ((FingerprintAgent, RemoteConfig, String?) -> Unit)?,
        onFailedListener: ((String?, String) -> Unit)?
    ) {
        // 初始化要装载的sdk
        RiskFingerprintLog.info("装载指纹信息采集插件")
        // Filling the registry here fills the agents map that the loop below reads.
        installStrategy.loadAgents(context, onAgentLoaded)

        RiskFingerprintLog.info("拉取动态的风控配置")

        // If either data or sdk_list is missing, this is null.
        val sdkRemoteConfigDataMap = remoteConfig.data?.sdk_list

        // 解析数据失败回调
        if(sdkRemoteConfigDataMap == null) {
            // A null agent name marks a failure that belongs to no single agent.
            onFailedListener?.invoke(null, "风控远程配置: 动态配置解析失败, 无法加载任何sdk remoteConfig=$sdkRemoteConfigDataMap")
            return
        }

        // 开始加载所有的指纹插件
        for (agent in installStrategy.agents.values) {
            // 解析数据失败回调
            val sdkRemoteConfig = agent.parseConfig(sdkRemoteConfigDataMap)
            // An agent that can't parse its config is reported and skipped, and the other agents
            // still load.
            if (sdkRemoteConfig == null) {
                onFailedListener?.invoke(
                    agent.sdkName,
                    "无法解析远程配置, 进而无法完成加载"
                )
                continue
            }

            RiskFingerprintLog.info("正在加载 ${agent.sdkName}")
            loadVendorSdk(context, agent, sdkRemoteConfig, onLoadedListener, onFailedListener)
        }
    }


    private fun loadVendorSdk(
        context: Context,
        fa: FingerprintAgent,
        sdkRemoteConfig: RemoteConfig,
        onLoadedListener: ((FingerprintAgent, RemoteConfig, String?) -> Unit)?,
        onFailedListener: ((String?, String) -> Unit)?
    ) {
        // The result comes back through the callback, and success passes the agent, its config and
        // the message to the loaded listener.
        fa.initialize(context, sdkRemoteConfig){ success, msg ->
            if (success){
                onLoadedListener?.invoke(fa, sdkRemoteConfig, msg)
                return@initialize
            }

            // The failure message includes the remote switch state, and a null message shows as
            // "no msg".
            onFailedListener?.invoke(fa.sdkName, "风控远程开关=${sdkRemoteConfig.switchEnabled}, msg = ${msg?: "no msg"}")

        }
    }
}
