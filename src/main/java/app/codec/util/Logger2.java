/*
 * Defines a logging contract with info, debug, warn and error levels, the last taking a Throwable;
 * NO_OP is a shared instance whose methods all do nothing, so logging through it discards output.
 */
package app.codec.util;

public interface Logger2 {

    Logger2 NO_OP = new NoOpLogger();

    void info(String tag, String message);

    void debug(String tag, String message);

    void error(String tag, String message, Throwable error);

    void warn(String TAG, String message);

    class NoOpLogger implements Logger2 {

        @Override
        public void info(String tag, String message) {

        }

        @Override
        public void debug(String tag, String message) {

        }

        @Override
        public void error(String tag, String message, Throwable error) {

        }

        @Override
        public void warn(String TAG, String message) {

        }
    }
}
