/*
 * Reads an advertising ID from a content provider named by an authority and path. init asks the
 * package manager once per instance whether the authority resolves, and getOaid then queries the
 * provider and reads the "value" column of the first row. The ID and the support flag are static,
 * so a non-empty ID found by one instance is returned by every instance without a further query.
 * isSupported reports true without checking anything.
 */
package else_.null_.do_.oaid;

import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

/**
 * ContentProvider 类型的ID获取框架
 */
public class ContentProviderIdProvider implements IdSupplier {

    /**
     * Per-instance flag while supported is static, so each new instance runs its own check and
     * overwrites the shared result.
     */
    public boolean checked = false;
    public static boolean supported = false;
    public static String cachedOaid;
    public String authority;
    public String path;
    public String[] projection;

    public ContentProviderIdProvider(String authority, String path) {
        this.authority = authority;
        this.path = path;
    }

    @Override
    public String getOaid(Context context) {
        if (TextUtils.isEmpty(cachedOaid)) {
            Cursor cursor = null;
            try {
                Uri uri = Uri.parse("content://" + authority + "/" + path);
                cursor = context.getContentResolver().query(uri, null, null, projection, null);
                if (cursor != null) {
                    cursor.moveToFirst();
                    // With no rows moveToFirst returns false and getString throws, and a missing
                    // "value" column gives index -1, which also throws; both land in the catch
                    // below.
                    cachedOaid = cursor.getString(cursor.getColumnIndex("value"));
                }
            } catch (Throwable e) {
                // Leaving the cache null means the next call queries the provider again.
                cachedOaid = null;
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return cachedOaid;
    }

    @Override
    public boolean isSupported(Context context) {
        return true;
    }

    @Override
    public boolean init(Context context) {

        if (checked) {
            return supported;
        }

        if (context == null) {
            return false;
        }

        try {
            PackageManager manager = context.getPackageManager();
            // A null package manager or an authority that does not resolve both mark the provider
            // unsupported.
            supported = manager != null && manager.resolveContentProvider(authority, 0) != null;
        } catch (Throwable e) {
            supported = false;
        }
        checked = true;
        return supported;
    }
}
