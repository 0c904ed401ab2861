/*
 * Static entry point: init stores in SdkState whether DeviceIdProvider supports the device, and
 * the other calls need init to have run.
 */
package app.ouid.sdk;

import android.content.Context;

import app.ouid.core.DeviceIdProvider;
import app.ouid.core.SdkState;

public class SdkFacade {

    public static boolean isEnabled(){
        // Before init, both isEnabled and getOuid throw a RuntimeException instead of returning a
        // value.
        if(!SdkState.initialized){
            throw new RuntimeException("SDK Need Init First!");
        }
        return SdkState.enabled;
    }

    public static void init(Context context){
        SdkState.enabled = DeviceIdProvider.Holder.INSTANCE.isSupported(context.getApplicationContext());
        SdkState.initialized = true;
    }

    public static String getOuid(Context context){
        if(!SdkState.initialized){
            throw new RuntimeException("SDK Need Init First!");
        }
        // Asks the provider for the ID under the fixed type OUID; the enabled result from init is
        // not checked here.
        return DeviceIdProvider.Holder.INSTANCE.getId(context.getApplicationContext(), "OUID");
    }

}
