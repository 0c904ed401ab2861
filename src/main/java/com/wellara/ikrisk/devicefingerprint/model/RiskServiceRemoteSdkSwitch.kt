/*
 * Holds the remote SDK list as a nullable map of untyped values.
 */
package com.wellara.ikrisk.devicefingerprint.model

import androidx.annotation.Keep

import java.io.Serializable

@Keep
data class RiskServiceRemoteSdkSwitch(
        val sdk_list: HashMap<String, Any>?
) : Serializable
