/*
 * Gets the OAID by reflection. init loads the class com.android.id.impl.IdProviderImpl. getOaid
 * creates it with its no-argument constructor, calls getOAID(Context) and caches the result in
 * this instance.
 */
package else_.null_.do_.oaid;

import android.content.Context;
import android.text.TextUtils;

import java.lang.reflect.Method;

public class ReflectIdProvider implements IdSupplier {

    public Class<?> idClass = null;
    public String oaid;

    public ReflectIdProvider() {
    }

    @Override
    public String getOaid(Context context) {
        if (TextUtils.isEmpty(oaid)) {
            final Object instance;
            try {
                // If init failed, idClass is null, and the resulting NullPointerException is
                // caught, leaving oaid null.
                instance = idClass.newInstance();
                final Method method_GetID = idClass.getMethod("getOAID", Context.class);
                // String.valueOf turns a null return into the text "null", which is non-empty and
                // therefore stays cached.
                oaid = String.valueOf(method_GetID.invoke(instance, context));
            } catch (Throwable e) {
                oaid = null;
            }
        }
        return oaid;
    }

    @Override
    public boolean isSupported(Context context) {
        return true;
    }

    @Override
    public boolean init(Context context) {
        try {
            idClass = Class.forName("com.android.id.impl.IdProviderImpl");
            return true;
        } catch (Throwable e) {
        }
        return false;
    }
}
