/*
 * Gets the ID from a bound service in another package, making the call through IdProviderProxy.
 * init checks that the service package is installed, and isSupported builds the intent and binds
 * through an OaidServiceConnection, blocking until it connects. getOaid then calls the service
 * with this app's package name, its signing-certificate SHA-1, an action name and a transaction
 * code. The ID and the checked and supported flags are static and shared by all instances, while
 * the connection, package name and hash belong to one instance. getOaid returns the cached ID,
 * which is null until a bound proxy has returned one.
 */
package else_.null_.do_.oaid;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;

import java.util.concurrent.CountDownLatch;

public class ServiceIdProvider implements IdSupplier {
    /**
     * Static and counted down once. Connections are given their own latch instead, so a new
     * connection waits for its own service.
     */
    public static final CountDownLatch latch = new CountDownLatch(1);
    public static String cachedOaid;
    public static boolean checked = false;
    public static boolean supported = false;
    public String servicePackage;
    public String serviceClass;
    public String action;
    public String interfaceDescriptor;
    public OaidServiceConnection connection;
    public String packageName;
    public String signatureHash;

    public ServiceIdProvider(String servicePackage, String serviceClass, String action, String interfaceDescriptor) {
        this.servicePackage = servicePackage;
        this.serviceClass = serviceClass;
        this.action = action;
        this.interfaceDescriptor = interfaceDescriptor;
    }

    @Override
    public String getOaid(Context context) {
        // The remote call is skipped when an ID is cached or no proxy exists, so isSupported must
        // have bound successfully first.
        if (TextUtils.isEmpty(cachedOaid) && connection != null && connection.getService() != null) {
            try {
                // callForString returns "" on failure, which keeps the cache empty so the next
                // call tries again.
                cachedOaid = connection.getService().callForString(getPackageName(context), getPackageSignatureHash(context), getActionName(), getTransactionCode());
                if (!TextUtils.isEmpty(cachedOaid)) {
                    // Unbinds once an ID is held, since later calls return the cache and never
                    // touch the connection.
                    context.unbindService(connection);
                }
            } catch (Throwable ignore) {
            }
        }
        return cachedOaid;
    }

    /**
     * Get app signature hash code
     *
     * @param context Context obejct
     * @return signature hash code
     */
    public String getPackageSignatureHash(Context context) {
        if (TextUtils.isEmpty(this.signatureHash)) {
            try {
                // Reassigns the cached package name, which getPackageName only fills when it is
                // empty.
                packageName = getPackageName(context);
                android.content.pm.PackageInfo pi = context.getPackageManager().getPackageInfo(packageName, android.content.pm.PackageManager.GET_SIGNATURES);
                if (pi == null || pi.signatures == null || pi.signatures.length <= 0) {
                    // Returns without caching, so every later call repeats the lookup.
                    return null;
                }
                java.security.MessageDigest messageDigest = java.security.MessageDigest.getInstance("SHA1");
                // Only the first signing certificate is hashed.
                byte[] cert = messageDigest.digest(pi.signatures[0].toByteArray());
                StringBuilder hexString = new StringBuilder();
                for (byte aByte : cert) {
                    // 0xFF & aByte removes sign extension before OR binds, and 0x100 forces three
                    // hex digits whose last two are kept; for example 0x0A gives "10a", which
                    // becomes "0a", and -1 gives "1ff", which becomes "ff". A SHA-1 digest
                    // therefore yields 40 lowercase hex characters.
                    String appendString = Integer.toHexString(0xFF & aByte | 0x100).substring(1, 3);
                    hexString.append(appendString);
                }
                this.signatureHash = hexString.toString();
            } catch (Throwable ignore) {
            }
        }
        return this.signatureHash;
    }

    public String getActionName() {
        // Sent as the third string argument of the remote call.
        return "OUID";
    }

    public int getTransactionCode() {
        // Passed to transact as the code the remote side dispatches on.
        return 1;
    }

    @Override
    public boolean isSupported(Context context) {
        if (context == null || TextUtils.isEmpty(servicePackage)) {
            return false;
        }
        if (connection == null) {
            // Each provider gets its own latch, created once and reused on later binds.
            connection = new OaidServiceConnection(interfaceDescriptor, new CountDownLatch(1));
        }
        final Intent intent = new Intent();
        if (TextUtils.isEmpty(serviceClass)) {
            // Without a class name, resolution is limited to the package, and the action, if set,
            // selects the service.
            intent.setPackage(servicePackage);
        } else {
            intent.setComponent(new ComponentName(servicePackage, serviceClass));
        }
        if (!TextUtils.isEmpty(action)) {
            intent.setAction(action);
        }
        // Blocks until the service connects or the bind fails.
        return connection.bind(context, intent);
    }

    /**
     * Get app package name
     *
     * @param context Context object
     * @return app package name
     */
    public String getPackageName(Context context) {
        if (TextUtils.isEmpty(packageName)) {
            // Cached on the instance, so later calls skip the context.
            packageName = context.getPackageName();
        }
        return packageName;
    }

    @Override
    public boolean init(Context context) {
        // checked is static, so the first result is returned to every instance, even ones naming a
        // different service package.
        if (checked) {
            return supported;
        }
        if (context == null || TextUtils.isEmpty(servicePackage)) {
            supported = false;
        } else {
            try {
                android.content.pm.PackageInfo packageinfo = context.getPackageManager().getPackageInfo(servicePackage, 0);
                // On Android P and above the result is returned without being cached
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    // A version code below 1 counts as unsupported; because checked stays false,
                    // the package lookup repeats on every call.
                    return !(packageinfo == null || packageinfo.getLongVersionCode() < 1);
                }
                supported = !(packageinfo == null || packageinfo.versionCode < 1);
            } catch (Throwable ignore) {
                // A missing package throws here, and returning without setting checked means later
                // calls look again.
                return false;
            }
        }
        checked = true;
        return supported;
    }
}
