/*
 * Static helpers that send error, warning and info messages to the shared logger, using the same
 * tag that VerificationComponent.getName returns.
 */
package risk.verification.log;

import com.quavatro.cyvozo.logger.IKLog;

public class VerificationLog {

    public static void error(String message) {
        IKLog.e("RiskVerificationComponent", message);
    }

    public static void warn(String message) {
        IKLog.w("RiskVerificationComponent", message);
    }

    public static void info(String message) {
        IKLog.i("RiskVerificationComponent", message);
    }
}
