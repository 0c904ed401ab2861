// Stand-in for the Tencent Cloud face-verify (Huiyan) SDK's flow modes.
package com.tencent.cloud.huiyansdkface.facelight.process;

public class FaceVerifyStatus {
    public enum Mode { GRADE }
}
