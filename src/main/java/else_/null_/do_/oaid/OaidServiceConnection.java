/*
 * Binds to a service and blocks the calling thread until a connection callback delivers a binder,
 * then wraps that binder in an IdProviderProxy. bind stores the proxy, so later binds return at
 * once while it exists. The callbacks only record the binder and release the latch. Disconnection
 * clears both the binder and the proxy. The caller-supplied latch is counted down once and never
 * reset.
 */
package else_.null_.do_.oaid;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import java.util.concurrent.CountDownLatch;

public class OaidServiceConnection implements ServiceConnection {
    public IdProviderProxy service;
    public String descriptor;
    public CountDownLatch latch;
    public IBinder binder;

    public OaidServiceConnection(String descriptor, CountDownLatch latch) {
        this.descriptor = descriptor;
        this.latch = latch;
    }

    public IdProviderProxy getService() {
        return service;
    }

    /**
     * Returns true without rebinding once a proxy exists. A failed bind returns false at once. The
     * await has no timeout and ends only when onServiceConnected or onNullBinding counts the latch
     * down.
     */
    public boolean bind(Context context, Intent intent) {
        if (context == null) {
            return false;
        }
        if (service != null) {
            return true;
        }
        try {
            final boolean result = context.bindService(intent, this, Context.BIND_AUTO_CREATE);
            if (!result) {
                return false;
            }
            latch.await();
            // After onNullBinding the binder is null, so asInterface yields null and true is still
            // returned with no proxy; callers check getService.
            service = IdProviderProxy.asInterface(binder, descriptor);
            return result;
        } catch (Throwable e) {
        }
        return false;
    }

    @Override
    public void onServiceConnected(ComponentName componentName, IBinder localBinder) {
        try {
            // The binder is stored before the countdown so that the thread released from await
            // reads it.
            binder = localBinder;
            latch.countDown();
        } catch (Throwable e) {
        }
    }

    /**
     * Called when the service returns no binder; it releases the waiting bind with a null binder
     * instead of leaving it blocked.
     */
    public void onNullBinding(ComponentName componentName) {
        try {
            binder = null;
            latch.countDown();
        } catch (Throwable e) {
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName componentName) {
        // Clearing the proxy makes the next bind call bind again instead of returning true at
        // once.
        service = null;
        binder = null;
    }
}
