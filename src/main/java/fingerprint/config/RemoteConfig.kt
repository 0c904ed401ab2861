package fingerprint.config

/**
 * 这个类的子类需要建立一个静态对象, 并且附带有一个自己定义的Parser内部类
 * 该内部类用于从一个Map对象中, 解析出与SDK相关的信息
 *
 * RemoteConfig对象为设备指纹采集SDK对应的远程控制参数的类
 * 它的子类必须有从服务器返回的数据中解析所需要的远程控制参数的功能
 * 而这些数据将在SdkAgent.initialize()初始化过程中被使用
 *
 */
open class RemoteConfig(open val switchEnabled: Boolean?, open val duration: Long?)
