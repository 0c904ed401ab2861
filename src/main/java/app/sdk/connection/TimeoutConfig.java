/*
 * Keeps connection timeout and interval settings, in seconds, in the private SharedPreferences
 * file "Connection_Time", one entry per option key. Each TimeoutOption pairs its key with a
 * default and the shared 1..100 check. Reads and writes go through that check. applyTimeouts
 * pushes a batch of new values into the options.
 */
package app.sdk.connection;

import android.content.Context;
import android.content.SharedPreferences;

import app.import_.connection.ConnectionFacade;

import java.util.function.Predicate;

/**
 * 注意配置属性都会存到sp中
 */

public class TimeoutConfig {

    /**
     * Accepts whole seconds from 1 to 100 inclusive, so 0, negatives and 101 all fail.
     */
    public static final Predicate<Integer> validRange = seconds -> seconds > 0 && seconds <= 100;

    public static final TimeoutOption connectTimeout = new TimeoutOption("connect", 10, validRange);

    public static final TimeoutOption handshakeTimeout = new TimeoutOption("handshake", 10, validRange);

    public static final TimeoutOption loginTimeout = new TimeoutOption("login", 10, validRange);

    public static final TimeoutOption heartbeatInterval = new TimeoutOption("heartbeat-interval", 10, validRange);

    public static final TimeoutOption subscribeTimeout = new TimeoutOption("subscribe", 10, validRange);

    public static final TimeoutOption httpBackConnTimeout = new TimeoutOption("http_back_conn_timeout", 5, validRange);

    public static final TimeoutOption httpBackReadTimeout = new TimeoutOption("http_back_read_timeout", 100, validRange);

    /**
     * A zero or negative argument leaves that option untouched. A value equal to the current
     * effective value is not rewritten.
     */
    public static void applyTimeouts(int heartbeat, int connect, int shake, int login, int subscribe, int httpBackConn, int httpBackRead) {
        if (heartbeat > 0 && TimeoutConfig.heartbeatInterval.getValue() != heartbeat) {
            TimeoutConfig.heartbeatInterval.setValue(heartbeat);
        }
        if (connect > 0 && TimeoutConfig.connectTimeout.getValue() != connect) {
            TimeoutConfig.connectTimeout.setValue(connect);
        }
        if (shake > 0 && TimeoutConfig.handshakeTimeout.getValue() != shake) {
            TimeoutConfig.handshakeTimeout.setValue(shake);
        }
        if (login > 0 && TimeoutConfig.loginTimeout.getValue() != login) {
            TimeoutConfig.loginTimeout.setValue(login);
        }

        if (subscribe > 0 && TimeoutConfig.subscribeTimeout.getValue() != subscribe) {
            TimeoutConfig.subscribeTimeout.setValue(subscribe);
        }
        if (httpBackConn > 0 && TimeoutConfig.httpBackConnTimeout.getValue() != httpBackConn) {
            TimeoutConfig.httpBackConnTimeout.setValue(httpBackConn);
        }
        if (httpBackRead > 0 && TimeoutConfig.httpBackReadTimeout.getValue() != httpBackRead) {
            TimeoutConfig.httpBackReadTimeout.setValue(httpBackRead);
        }

    }

    public static class TimeoutOption {

        /**
         * Resolved when each option is built, which happens in the static initializer, so the app
         * context must be available before TimeoutConfig is first used.
         */
        public final SharedPreferences prefs = ConnectionFacade.getAppContext()
                .getSharedPreferences("Connection_Time", Context.MODE_PRIVATE);

        public final String key;
        public final int defaultValue;
        public final Predicate<Integer> validator;

        public TimeoutOption(String key, int seconds, Predicate<Integer> validator) {
            this.key = key;
            this.defaultValue = seconds;
            this.validator = validator;
        }

        /**
         * A stored value that fails the validator reads as the default, for example a stored 0 for
         * "connect" returns 10.
         */
        public int getValue() {
            int val = this.prefs.getInt(this.key, this.defaultValue);
            if (!this.validator.test(val)) {
                return this.defaultValue;
            }
            return val;
        }

        /**
         * Out-of-range values are dropped silently, so setValue(150) keeps the old entry; apply()
         * queues the write without waiting for disk.
         */
        public void setValue(int val) {
            if (!this.validator.test(val)) {
                return;
            }
            this.prefs.edit().putInt(this.key, val).apply();
        }
    }
}
