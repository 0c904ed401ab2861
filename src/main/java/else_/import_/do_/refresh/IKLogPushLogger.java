/*
 * Routes Logger2 calls to IKLog. debug is written at info level, info is discarded, warn maps to
 * warn, and error appends the cause's stack trace text to the message.
 */
package else_.import_.do_.refresh;

import android.util.Log;

import app.codec.util.Logger2;

import com.quavatro.cyvozo.logger.IKLog;

public class IKLogPushLogger implements Logger2 {

    @Override
    public void debug(String tag, String message) {
        IKLog.i(tag, message);
    }

    @Override
    public void info(String tag, String message) {
    }

    @Override
    public void warn(String tag, String message) {
        IKLog.w(tag, message);
    }

    @Override
    public void error(String tag, String message, Throwable cause) {
        IKLog.e(tag, "%s, exception: %s", message, Log.getStackTraceString(cause));
    }
}
