/*
 * Finds each DeviceFingerprintCollectAgentExtension through ServiceLoader, builds its agent from
 * the given context and stores it in agents under its sdkName. Callers read agents after
 * loadAgents has run, and the optional callback hears about each agent as it is stored.
 */
package fingerprint.registry

import android.content.Context
import com.wellara.ikrisk.devicefingerprint.abstraction.DeviceFingerprintCollectAgentExtension
import fingerprint.api.FingerprintAgent
import risk.fingerprint.log.RiskFingerprintLog
import java.util.ServiceLoader

/**
 * 这个类用于内置设备指纹采集SDK代理对象的注册
 * 具体的注册流程为:
 * 1. 为每个应接入的设备指纹采集SDK添加一个DeviceFingerprintCollectAgentExtension
 *    子类实现, 该子类用于创建对应的SDK代理对象
 * 2. 应用程序在运行时将会通过loadAgents()发现这些子类, 并且实例化对应
 *    的SDK代理对象
 */
class AgentRegistry {

    val agents = HashMap<String, FingerprintAgent>()

    fun loadAgents(
        context: Context,
        eventCallback: ((sdkName: String, agent: FingerprintAgent) -> Unit)?
    ) {
        val agentExtensions = ServiceLoader.load(DeviceFingerprintCollectAgentExtension::class.java)
        agentExtensions?.forEach { ext ->
            val agent = ext.getAgentInstance(context)
            // A repeated sdkName is only logged; the later agent replaces the earlier one in the
            // map.
            if (agents.containsKey(agent.sdkName)) {
                RiskFingerprintLog.warn("发现重复安装三方设备指纹收集器: sdkName=${agent.sdkName}")
            }
            agents[agent.sdkName] = agent
            eventCallback?.invoke(agent.sdkName, agent)
        }
    }
}
