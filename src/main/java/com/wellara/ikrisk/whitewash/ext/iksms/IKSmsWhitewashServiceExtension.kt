/*
 * Supplies one process-wide SmsWhitewashService through the WhitewashServiceExtension contract,
 * building it lazily on the first getWhitewashService call. The companion holds the shared
 * instance and a default UiTheme, which is read only at construction, so setDefaultUiTheme must
 * run before that first call.
 */
package com.wellara.ikrisk.whitewash.ext.iksms

import android.content.Context
import androidx.annotation.Keep
import sms.whitewash.log.SmsWhitewashLog
import app.sdk.init.sms.whitewash.core.service.SmsWhitewashService
import com.wellara.ikrisk.whitewashing.abstraction.WhitewashServiceExtension
import com.wellara.ikrisk.whitewashing.config.UiTheme

class IKSmsWhitewashServiceExtension @Keep constructor() :
    WhitewashServiceExtension<SmsWhitewashService> {
    companion object {

        const val TAG = "IKSmsWhitewashServiceExtension"

        /**
         * Volatile lets the unlocked null check in getWhitewashService see an instance published
         * by another thread.
         */
        @Volatile
        private var ikSmsWhitewashServiceInstance: SmsWhitewashService? = null

        private var defaultUiTheme: UiTheme = UiTheme.LIGHT

        @JvmStatic
        fun isInit() = ikSmsWhitewashServiceInstance?.isInit ?: false

        /** 服务创建后再设置的主题不会生效，只记录一条日志 */
        @JvmStatic
        fun setDefaultUiTheme(uiTheme: UiTheme) {
            if (isInit()) SmsWhitewashLog.error("$TAG 已初始化，新设置的uiTheme无效")
            defaultUiTheme = uiTheme
        }
    }

    private fun createWhitewashServiceInstance(): SmsWhitewashService {
        return SmsWhitewashService(defaultUiTheme)
    }

    override fun getWhitewashService(context: Context): SmsWhitewashService {
        // The second null check inside the lock stops two threads that both passed the first check
        // from each building an instance.
        if (ikSmsWhitewashServiceInstance == null) synchronized(IKSmsWhitewashServiceExtension::class.java) {
            if (ikSmsWhitewashServiceInstance == null) ikSmsWhitewashServiceInstance =
                createWhitewashServiceInstance()
        }
        return ikSmsWhitewashServiceInstance!!
    }
}
