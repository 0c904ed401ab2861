/*
 * Contract through which a caller obtains a customized whitewash service of type T for a Context.
 */
package com.wellara.ikrisk.whitewashing.abstraction

import android.content.Context
import app.sdk.init.whitewash.api.WhitewashService

/**
 * WhitewashServiceExtension 用于定制洗白服务
 */
interface WhitewashServiceExtension<T : WhitewashService> {
    fun getWhitewashService(context: Context): T
}
