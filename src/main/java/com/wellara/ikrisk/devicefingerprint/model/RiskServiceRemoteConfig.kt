/*
 * Response model whose nullable data field holds the remote SDK switch settings.
 */
package com.wellara.ikrisk.devicefingerprint.model

import androidx.annotation.Keep

import com.wellara.core.network.model.BaseModel

import java.io.Serializable

@Keep
data class RiskServiceRemoteConfig(
        val data: RiskServiceRemoteSdkSwitch?
) : BaseModel(), Serializable
