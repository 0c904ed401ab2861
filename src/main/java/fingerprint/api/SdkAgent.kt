package fingerprint.api

import android.content.Context
import fingerprint.config.RemoteConfig

/**
 * 设备指纹代理的初始化
 */
interface SdkAgent {

    /**
     * 需要使用者根据远程配置文件以及初始化参数来解析对应的配置
     * 将RemoteConfig的子类对象进行返回
     */
    fun parseConfig(remoteConfigs: Map<String, Any>): RemoteConfig?

    /**
     * 初始化SDK
     * context 可使用Applicaiton或者Activity的Context对象
     */
    fun initialize(
        context: Context,
        remoteConfig: RemoteConfig,
        callback: (ready: Boolean, errorMsg: String?) -> Unit
    )

    /**
     * SDK名称
     */
    val sdkName: String
}
