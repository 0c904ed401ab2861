/*
 * Collects device fingerprints from vendor SDKs, keeps them in memory and in SharedPreferences,
 * and reports them as tracking events. init must run first. It checks the app id through
 * AtomManager, reloads fingerprints saved earlier, then starts VendorSdkRunStrategy, whose collect
 * callbacks store each new fingerprint and report it as "start" or "refresh". buildFingerprintJson
 * and trackEvent read the same map. While riskConfig is null, buildFingerprintJson only warns and
 * sendTrackEvent drops the event.
 */
package com.wellara.ikrisk.devicefingerprint

import android.annotation.SuppressLint
import android.content.Context
import android.content.SharedPreferences
import android.text.TextUtils
import app.sdk.init.RiskSdkConfig
import com.google.gson.JsonObject
import com.wellara.ikrisk.devicefingerprint.action.VendorSdkRunStrategy
import com.wellara.ikrisk.devicefingerprint.action.collect.DeviceFingerprintsCollectStrategy
import com.wellara.ikrisk.devicefingerprint.action.load.VendorSdkInitStrategy
import com.wellara.ikrisk.devicefingerprint.model.FingerprintTrackModel
import com.wellara.ikrisk.devicefingerprint.model.RiskServiceRemoteConfig
import com.quavatro.cyvozo.atom.AtomManager
import com.quavatro.cyvozo.tracker.Trackers
import fingerprint.registry.AgentRegistry
import risk.component.RiskComponent
import risk.fingerprint.log.RiskFingerprintLog
import java.util.Enumeration
import java.util.concurrent.ConcurrentHashMap

class RiskDeviceFingerprintComponent : RiskComponent() {

    /**
     * A non-null value marks init as already called. It is cleared again when the app id check
     * fails, so a later init call can start collection.
     */
    private var riskConfig: RiskSdkConfig? = null
    /**
     * Assigned in init only after the app id check passes; cacheFingerprint and
     * loadCachedFingerprints use it, so neither may run before that point.
     */
    private lateinit var sharedPreferences: SharedPreferences
    /**
     * Maps an SDK name to its fingerprint. A ConcurrentHashMap lets collect callbacks write while
     * readers iterate, and its key enumeration does not fail on concurrent changes.
     */
    private val deviceFingerprints: ConcurrentHashMap<String, String> = ConcurrentHashMap()

    /**
     * 获取各大三方SDK获取到的设备指纹构建JSON
     * 输出内容为对应的风控需要识别的字段
     */
    fun buildFingerprintJson(): JsonObject {
        // Only warns: the JSON is still built, holding just sdkver when nothing is cached.
        if (riskConfig == null) {
            RiskFingerprintLog.warn("RiskDeviceFingerprintComponent 尚未初始化，无法获取到设备指纹！")
        }
        // 构建为JSON
        val json = JsonObject()
        json.addProperty("sdkver", "and_3.0.0")
        val keys: Enumeration<String> = deviceFingerprints.keys()
        for (s in keys) {
            val value: String? = deviceFingerprints.get(s)
            // Entries with an empty key or value are skipped, so a key mapped to "" never reaches
            // the JSON.
            if (!TextUtils.isEmpty(s) && !TextUtils.isEmpty(value)) {
                json.addProperty(s, value)
            }
        }
        return json
    }

    /**
     * Returns true only when AtomManager has a context and its atom model has a non-empty appId.
     * Any Throwable raised inside the try, including one from logOrThrow, ends in the catch and
     * gives false.
     */
    private fun checkAppId(debug: Boolean): Boolean {
        return try {
            if (AtomManager.getInstance().context == null) {
                RiskFingerprintLog.logOrThrow(
                    "请先初始化ikatom!!",
                    debug
                )
                return false
            }
            val model = AtomManager.getInstance().atomModel
            if (TextUtils.isEmpty(model.appId)) {
                RiskFingerprintLog.logOrThrow(
                    "发现AppID为空!",
                    debug
                )
                false
            } else {
                true
            }
        } catch (error: Throwable) {
            RiskFingerprintLog.logOrThrowWithCause(
                "检查AppID时出错!! 请升级ikatom基础库到支持ik_appid字段的版本(AndroidX-1.1.0以上版本)!!!",
                debug,
                error
            )
            false
        }
    }

    /**
     * 将当前缓存的全部设备指纹作为指定事件上报
     */
    fun trackEvent(event: String) {
        sendTrackEvent(deviceFingerprints, event)
    }

    override fun init(
        remoteConfig: RiskServiceRemoteConfig,
        ikRiskConfig: RiskSdkConfig
    ) {
        // riskConfig is set before the app id check, so a repeated init is refused; a failed check
        // clears it below so init can be tried again.
        if (riskConfig != null) {
            RiskFingerprintLog.warn("RiskDeviceFingerprintComponent 已初始化无需重复调用init方法")
            return
        } else {
            riskConfig = ikRiskConfig
        }
        if (!checkAppId(ikRiskConfig.isDebuggable)) {
            riskConfig = null
            return
        }
        val context = ikRiskConfig.application
        val threadPool = ikRiskConfig.scheduledExecutor
        // Preferences must be open before loadCachedFingerprints and before any collect callback
        // writes through cacheFingerprint.
        sharedPreferences = context.getSharedPreferences(TAG, Context.MODE_PRIVATE)
        // Cached values fill the map first, so buildFingerprintJson can return fingerprints saved
        // earlier before the vendor SDKs report again.
        loadCachedFingerprints()
        // Each callback stores its fingerprint, then reports only that single entry: the first
        // tags it "start", the second "refresh".
        VendorSdkRunStrategy(
            VendorSdkInitStrategy(AgentRegistry()),
            DeviceFingerprintsCollectStrategy({ type, fingerprint ->
                cacheFingerprint(type, fingerprint).also {
                    sendTrackEvent(mapOf(type to fingerprint), "start")
                }
            }, { type, fingerprint ->
                cacheFingerprint(type, fingerprint).also {
                    sendTrackEvent(mapOf(type to fingerprint), "refresh")
                }
            })
        ).execute(context, threadPool, remoteConfig)
    }

    private fun sendTrackEvent(
        fingerprints: Map<String, String>,
        action: String
    ) {
        // trackEvent is public, so this guard drops events sent before init or after a failed app
        // id check.
        if (riskConfig == null) {
            RiskFingerprintLog.error("RiskDeviceFingerprintComponent 尚未启动，暂时无法发送事件埋点！")
            return
        }
        val trackMap = FingerprintTrackModel(
            AtomManager.getInstance().atomModel.appId,
            "and_3.0.0",
            action,
            fingerList = fingerprints
        ).toMap()
        // Reads the fingerprint map back under the key finger_list and casts it to Map, so it
        // relies on toMap storing fingerList there.
        RiskFingerprintLog.info("正在发送" + action + "事件埋点!: " + "指纹信息类别: ${(trackMap["finger_list"] as Map<*, *>).keys}")
        Trackers.getInstance()
            .sendTrackData(trackMap, "risk_finger_related", "risk", true)
    }

    @SuppressLint("CommitPrefEdits")
    private fun cacheFingerprint(sdkName: String, fingerType: String) {
        // A later fingerprint for the same SDK name replaces the earlier one in both the map and
        // the preferences.
        deviceFingerprints[sdkName] = fingerType
        sharedPreferences.edit()
            .putString(sdkName, fingerType)
            .apply()
    }

    private fun loadCachedFingerprints() {
        val all: MutableMap<String, *> = sharedPreferences.all
        for (entry in all) {
            val value = entry.value
            // Non-String and empty values are skipped, matching the filter in
            // buildFingerprintJson.
            if (value !is String || value.isEmpty()) continue
            deviceFingerprints[entry.key] = value
        }
    }

    companion object {
        /**
         * Also names the SharedPreferences file and is the value getName returns.
         */
        private const val TAG = "RiskDeviceFingerprintComponent"
    }

    override fun getName(): String = TAG
}
