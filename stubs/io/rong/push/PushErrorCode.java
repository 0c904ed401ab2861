// Stand-in for the RongCloud push SDK's error codes: the one the tree reads.
package io.rong.push;

public enum PushErrorCode {
    NOT_SUPPORT_BY_OFFICIAL_PUSH(-2);

    private final int code;

    PushErrorCode(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
