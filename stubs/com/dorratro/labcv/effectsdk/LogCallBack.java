// Stand-in for the BytePlus effect SDK's log callback (vendor SDK).
package com.dorratro.labcv.effectsdk;

public interface LogCallBack {
    void callback(int level, String message);
}
