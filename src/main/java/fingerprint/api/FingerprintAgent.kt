package fingerprint.api

/**
 * 设备指纹SDK的代理定义
 * 包含SDK初始化以及获取指纹数据的功能
 */
interface FingerprintAgent : SdkAgent, BlackboxProvider
