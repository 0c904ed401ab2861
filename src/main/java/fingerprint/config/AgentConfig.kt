package fingerprint.config

/**
 * 每个具体的设备指纹采集SDK代理都需要配备一个自己的配置对象, 并实现这个接口
 *
 * AgentConfig为设备指纹采集SDK的配置类的对应接口
 * 每个对应子类必须有声明本地一些配置参数的功能
 */
interface AgentConfig
