// Stand-in for the BytePlus effect SDK demo core's device-orientation sensor (needs a device):
// the device is held upright.
package com.bytedance.labcv.core.util;

import android.content.Context;

import com.dorratro.labcv.effectsdk.EffectsSDKEffectConstants;

public class OrientationSensor {

    public static void start(Context context) {
    }

    public static void stop() {
    }

    public static EffectsSDKEffectConstants.Rotation getOrientation() {
        return EffectsSDKEffectConstants.Rotation.CLOCKWISE_ROTATE_0;
    }
}
