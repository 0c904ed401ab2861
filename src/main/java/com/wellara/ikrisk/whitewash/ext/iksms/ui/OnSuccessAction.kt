/*
 * Called with no arguments. It reports success through the owner dialog's callback first, then
 * dismisses the dialog.
 */
package com.wellara.ikrisk.whitewash.ext.iksms.ui

import app.sdk.init.sms.whitewash.core.ui.VerifyCallback
import app.sdk.init.sms.whitewash.core.ui.VerifyResultHandler

class OnSuccessAction(val owner: VerifyResultHandler) : () -> Unit {
    override fun invoke() {
        VerifyCallback.from(owner.dialog).onSuccess()
        owner.dialog.dismiss()
    }
}
