/*
 * Obtains the ID by reflection from a class that init loads by name, creating an instance and
 * invoking its getOAID(Context) method. init must succeed before getOaid, because otherwise
 * idClass is null and the call falls into the catch and returns null. A non-empty result is cached
 * per instance. isSupported reports true without checking.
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
        // A null result from getOAID leaves the ID null, so it is read again on the next call.
        if (TextUtils.isEmpty(oaid)) {
            final Object instance;
            try {
                // Needs an accessible no-argument constructor, and a new instance is made on every
                // uncached call.
                instance = idClass.newInstance();
                final Method method_GetID = idClass.getMethod("getOAID", Context.class);
                final Object result = method_GetID.invoke(instance, context);
                // String.valueOf turns a non-String return value into its text form.
                oaid = result == null ? null : String.valueOf(result);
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
