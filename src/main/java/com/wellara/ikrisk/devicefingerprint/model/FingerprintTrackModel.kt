/*
 * Carries one fingerprint tracking event and flattens it into a map for reporting, with the
 * companion constants naming the event type, event id and trigger values.
 */
package com.wellara.ikrisk.devicefingerprint.model

import android.text.TextUtils

import java.io.Serializable

data class FingerprintTrackModel(
        /**
         * appid
         */
        val appId: String,
        /**
         * sdk版本
         */
        val sdkVersion: String,
        /**
         * 触发事件
         */
        val event: String,
        /**
         * 指纹信息
         */
        val fingerList: Map<String, String>
) : Serializable {
    companion object {
        const val etype = "risk"
        const val eid = "risk_finger_related"
        const val KEY_FINGER_LIST = "finger_list"
        const val Event_Start = "start"
        const val Event_Refresh = "refresh"

    }

    fun toMap(): HashMap<String, Any> {
        val map = HashMap<String, Any>()
        map["sdkver"] = sdkVersion
        map["event"] = event
        map["appid"] = appId

        // Drops entries with an empty key or value, so {"a":"1","b":""} becomes {"a":"1"}.
        val tmpMap = fingerList.filter {
            !TextUtils.isEmpty(it.key) && !TextUtils.isEmpty(it.value)
        }
        map[KEY_FINGER_LIST] = tmpMap

        return map
    }
}
