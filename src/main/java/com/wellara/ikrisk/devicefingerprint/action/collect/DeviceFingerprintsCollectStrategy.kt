/*
 * Collects a device fingerprint from one FingerprintAgent right away and then keeps it fresh on a
 * schedule. collectDeviceFingerprint starts a fetchBlackbox call. When that call answers, the
 * result goes to the first-refresh callback, and only then is a fixed-rate task placed on the
 * given executor. Each later fetch sends its non-null result to the latter-refresh callback, so
 * the two callbacks are the only way results leave this class.
 */
package com.wellara.ikrisk.devicefingerprint.action.collect

import android.text.TextUtils
import fingerprint.api.FingerprintAgent
import risk.fingerprint.log.RiskFingerprintLog
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.TimeUnit

 class DeviceFingerprintsCollectStrategy(
    onFirstRefreshCallback: (agentName :String, msg :String)->Unit,
    onLatterRefreshCallback: (agentName :String, msg :String)->Unit
) {
    /**
     * The first callback gets only the initial fetch result, and the latter one gets every
     * periodic result.
     */
    private val firstRefreshCallback = onFirstRefreshCallback
    private val latterRefreshCallback = onLatterRefreshCallback



    /**
     * 收集设备指纹(首次立即执行)
     */
    private fun startToCollectDeviceFingerprint(
        fingerprintAgent: FingerprintAgent,
        refreshInterval: Long?,
        scheduleThreadPool: ScheduledExecutorService
    ){
        RiskFingerprintLog.info( "${fingerprintAgent.sdkName} 开始更新设备指纹" )
        // Scheduling happens inside this callback, so periodic refresh begins only after the first
        // fetch has answered; if it never answers, nothing is scheduled.
        fingerprintAgent.fetchBlackbox{  agentName, msg: String? ->
            RiskFingerprintLog.info("$agentName 完成更新${if( TextUtils.isEmpty(msg))", 内容为空!!" else  ""}")

            //第一次更新后的回调
            firstRefreshCallback(agentName, msg?: "")

            //安排定时任务进行更新
            scheduleRefreshDeviceFingerprint(fingerprintAgent, refreshInterval, scheduleThreadPool, latterRefreshCallback)
        }

    }

    /**
     *  安排定时刷新设备指纹
     */
    private fun scheduleRefreshDeviceFingerprint(
        fingerprintAgent: FingerprintAgent,
        refreshInterval: Long?,
        scheduleThreadPool: ScheduledExecutorService,
        refreshCallback : (agentName :String, msg :String)->Unit
    ){
        val rift = refreshInterval
        // A null, zero or negative interval turns off periodic refresh, so the first result stays
        // the only one.
        if( rift == null || rift <= 0){
            RiskFingerprintLog.info(
                "未配置正确的刷新周期，因此${fingerprintAgent.sdkName}将不会进行周期性刷新, " +
                        "目前的配置: interval=${refreshInterval?: "null"}"
            )
            return
        }

        RiskFingerprintLog.info("${fingerprintAgent.sdkName}开始周期性刷新，间隔${rift}s")

        // The interval is both the initial delay and the period, in seconds: an interval of 300
        // fetches at 300s, 600s, 900s and so on after the first fetch completes.
        scheduleThreadPool.scheduleAtFixedRate({

            fingerprintAgent.fetchBlackbox(  { agentName: String, msg: String? ->
                if( msg == null ){
                    RiskFingerprintLog.info("${agentName}刷新失败，内容为null")
                }else {
                    refreshCallback(agentName, msg)
                }
            } )

        }, rift, rift, TimeUnit.SECONDS )
    }


    /**
     *  收集设备指纹
     */
    fun collectDeviceFingerprint(
        deviceFingerprintCollector: FingerprintAgent,
        refreshInterval: Long?,
        refreshScheduleThreadPool: ScheduledExecutorService
    ) {
        // This is the public entry point, and the chain of calls starts here.
        startToCollectDeviceFingerprint(
            deviceFingerprintCollector,
            refreshInterval,
            refreshScheduleThreadPool
        )
    }
}
