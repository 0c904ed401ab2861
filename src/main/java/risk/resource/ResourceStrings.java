/*
 * Looks up a string resource by name in the context's own package. Returns null when resources or
 * the package name are missing, when the name resolves to identifier 0, or when the lookup throws
 * NotFoundException.
 */
package risk.resource;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;

public class ResourceStrings {

    public static String getStringResource(Context context, String name) {
        Resources res = context.getResources();
        String pkg = context.getPackageName();
        if (res == null || TextUtils.isEmpty(pkg)) {
            return null;
        }
        int id = res.getIdentifier(name, "string", pkg);
        if (id == 0) {
            return null;
        }

        try {
            return res.getString(id);
        } catch (Resources.NotFoundException e) {
            return null;
        }
    }
}
