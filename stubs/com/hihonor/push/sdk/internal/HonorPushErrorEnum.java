// Stand-in for the Honor push SDK's result codes (com.hihonor.push.sdk.internal.HonorPushErrorEnum):
// the two the tree reads.
package com.hihonor.push.sdk.internal;

public enum HonorPushErrorEnum {
    SUCCESS(0, "success"),
    ERROR_NOT_INITIALIZED(8001002, "push sdk is not initialized"),
    ERROR_SERVICE_MISSING(8001003, "honor push service is missing");

    public final int statusCode;
    private final String message;

    HonorPushErrorEnum(int statusCode, String message) {
        this.statusCode = statusCode;
        this.message = message;
    }

    public int getErrorCode() {
        return statusCode;
    }

    public String getMessage() {
        return message;
    }
}
