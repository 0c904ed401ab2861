// Stand-in for the Tencent Cloud face-verify (Huiyan) SDK's result of one flow. No face is compared
// here, so the rates are empty.
package com.tencent.cloud.huiyansdkface.facelight.api.result;

public class WbFaceVerifyResult {
    private final boolean success;
    private final String sign, orderNo;
    private final WbFaceError error;

    public WbFaceVerifyResult(boolean success, String sign, String orderNo, WbFaceError error) {
        this.success = success;
        this.sign = sign;
        this.orderNo = orderNo;
        this.error = error;
    }

    public boolean isSuccess() { return success; }

    public String getSign() { return sign; }

    public String getLiveRate() { return ""; }

    public String getSimilarity() { return ""; }

    public String getOrderNo() { return orderNo; }

    public String getUserImageString() { return ""; }

    public WbFaceError getError() { return error; }
}
