/*
 * Connects vendor SDK start-up to fingerprint collection. execute hands VendorSdkInitStrategy
 * three callbacks: one for an SDK ready to install, one for an SDK that loaded, and one for a
 * failure. Only the loaded callback does more than log. It passes the SDK, the duration from that
 * SDK's remote config and the shared executor to DeviceFingerprintsCollectStrategy.
 */
package com.wellara.ikrisk.devicefingerprint.action

import android.content.Context
import com.wellara.ikrisk.devicefingerprint.action.collect.DeviceFingerprintsCollectStrategy
import com.wellara.ikrisk.devicefingerprint.action.load.VendorSdkInitStrategy
import com.wellara.ikrisk.devicefingerprint.model.RiskServiceRemoteConfig
import risk.fingerprint.log.RiskFingerprintLog
import java.util.concurrent.ScheduledExecutorService

/**
 * 执行策略，用于三方SDK的安装策略执行
 */
class VendorSdkRunStrategy(
        private val loadStrategy: VendorSdkInitStrategy,
        private val deviceFingerprintsCollectStrategy: DeviceFingerprintsCollectStrategy) {


    fun execute(context: Context, threadPool: ScheduledExecutorService, remoteConfig: RiskServiceRemoteConfig) {
        loadStrategy.initVendorSdks(
                context,
                remoteConfig,
                { sdkName, _ ->
                    RiskFingerprintLog.info("$sdkName 就绪，准备安装")
                },
                { sdk, sdkRemoteConfig, syncResultMsg ->
                    RiskFingerprintLog.info("${sdk.sdkName} 加载成功, switch=${sdkRemoteConfig.switchEnabled} " +
                            ",response msg : ${syncResultMsg ?: "no msg"}")
                    // Collection starts only after a successful load; a failed SDK never reaches
                    // the collect strategy.
                    deviceFingerprintsCollectStrategy.collectDeviceFingerprint(sdk, sdkRemoteConfig.duration, threadPool)
                },
                { sdkName, msg ->
                    RiskFingerprintLog.warn("${sdkName ?: "三方SDK"} 安装失败， msg = $msg")
                }
        )
    }

}
