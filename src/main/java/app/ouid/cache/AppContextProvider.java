/*
 * Looks up the running Application by reflection on ActivityThread, then asks AppSettings either
 * for an enabled flag or for a stored string under its key.
 */
package app.ouid.cache;

import android.content.Context;

import java.lang.reflect.Method;

public class AppContextProvider {

    /**
     * Cached reflective handle, resolved on the first call and reused after that, so the class
     * lookup happens only once.
     */
    public static Method currentApplicationMethod;

    // Obtains the running Application through ActivityThread via reflection.
    public static final boolean isAppContextAvailable() {
        Context context = null;
        try {
            if (currentApplicationMethod == null) {
                Class<?> clazz = Class.forName("android.app.ActivityThread");
                currentApplicationMethod = clazz.getMethod("currentApplication");
                currentApplicationMethod.setAccessible(true);
            }
            // currentApplication is static, so invoke takes a null receiver; any reflection
            // failure leaves context null.
            context = (Context) currentApplicationMethod.invoke(null);
        } catch (Exception e) {
            String msg = "ActivityThread:currentApplication --> " + e.toString();
        }
        if (context == null) {
            return false;
        }
        // Reached only with a live Application; the answer comes from AppSettings, with false as
        // the second argument.
        return AppSettings.getInstance().isEnabledFlag(context, false);
    }

    public static String loadOuid(Context context){
        AppSettings appSettings = AppSettings.getInstance();
        return appSettings.readString(context.getApplicationContext(), appSettings.key);
    }

}
