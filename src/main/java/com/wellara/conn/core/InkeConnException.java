package com.wellara.conn.core;

/**
 * Why a connect attempt failed; handed to the connection listeners as the cause.
 */
public class InkeConnException extends Exception {

    public InkeConnException(String message) {
        super(message);
    }

    /**
     * The device has no network.
     */
    public static class NoNetWorkException extends InkeConnException {
        public NoNetWorkException() {
            super("no network");
        }
    }

    /**
     * No valid host to connect to.
     */
    public static class InvalidConnAddressException extends InkeConnException {
        public InvalidConnAddressException(String message) {
            super(message);
        }
    }
}
