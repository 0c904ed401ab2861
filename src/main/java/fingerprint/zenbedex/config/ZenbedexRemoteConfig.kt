/*
 * Remote parameters for the agent, built through the Parser companion from a map taken out of the
 * server configuration.
 */
package fingerprint.zenbedex.config

import fingerprint.config.RemoteConfig

/**
 * 同盾的远程参数模型
 * @param partnerCode 同盾SDK初始化时使用的partnerCode
 * @param switchEnabled (Optional) 若不为true, 则无需加载SDK
 * @param duration (Optional) 远程配置的时长参数
 */
class ZenbedexRemoteConfig(val partnerCode: String?,
                          override val switchEnabled: Boolean?,
                          override val duration: Long?
) : RemoteConfig(switchEnabled, duration) {

    companion object Parser {
        fun parse(map: Map<*, *>?) : ZenbedexRemoteConfig? {
            // A null or empty map gives null; otherwise each field is read by key, and a value of
            // the wrong type, such as an Int duration, becomes null instead of failing.
            if (map?.isEmpty() != false) {
                return null
            }
            val partnerCode = map["partner_code"] as? String
            val switchEnabled = map["switch"] as? Boolean
            val duration = map["duration"] as? Long
            return ZenbedexRemoteConfig(partnerCode, switchEnabled, duration)
        }
    }
}
