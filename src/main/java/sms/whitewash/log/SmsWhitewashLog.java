/*
 * Static helper that logs error messages through the shared logger under one fixed tag.
 */
package sms.whitewash.log;

import com.quavatro.cyvozo.logger.IKLog;

public class SmsWhitewashLog {

    public static void error(String message) {
        IKLog.e("IKSmsWhitewashServiceExtension", message);
    }

}
