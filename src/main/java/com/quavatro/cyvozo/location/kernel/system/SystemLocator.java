/*
 * Obtains one device location at a time from Android's LocationManager through the network
 * provider and hands the result to every caller waiting on it. Callers register a listener under a
 * business key in mPendingListeners. Only one system request runs at once, guarded by the volatile
 * isBusy flag and the synchronized reallyUpdateLocation, so later callers simply wait for the
 * running request. init must come first to set the context, the config and a background Handler
 * that receives location callbacks and runs the timeout. A fix, a timeout or a failure clears
 * isBusy, and listeners are then notified and removed on the main thread.
 */
package com.quavatro.cyvozo.location.kernel.system;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.quavatro.cyvozo.base.utils.concurrent.ThreadPools;
import com.quavatro.cyvozo.location.config.IKLocationConfig;
import com.quavatro.cyvozo.location.kernel.Locator;
import com.quavatro.cyvozo.location.listener.IKLocationUpdateListener;
import com.quavatro.cyvozo.location.log.LocationLogDelegate;
import com.quavatro.cyvozo.location.log.LocationLogUtils;
import com.quavatro.cyvozo.location.model.IKLocation;
import com.quavatro.cyvozo.location.utils.ThreadUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import support.content.permission.PermissionChecker;

public class SystemLocator implements Locator {

    public static final String TAG = "SystemLocator";
    public static final String NAME = "system";
    /**
     * Lower bound on the wait: a configured httpTimeOut of 1000 gives a 3000 ms timeout, while
     * 5000 stays 5000.
     */
    public static final long MIN_TIMEOUT_MILL = 3000;

    /**
     * One listener per business key; registering the same key again replaces the earlier listener,
     * which is then never called.
     */
    public final ConcurrentHashMap<String, IKLocationUpdateListener> mPendingListeners = new ConcurrentHashMap<>();
    public @Nullable Context mContext;
    public @Nullable IKLocationConfig mConfig;
    public @Nullable Handler mCallbackHandler;

    /**
     * Null until the first successful fix; it is written only after the success notification has
     * been scheduled.
     */
    public volatile @Nullable IKLocation mLastLocation;
    /**
     * Volatile because it is read without a lock in updateLocation and written from the handler
     * thread, the worker thread and the caller's thread.
     */
    public volatile boolean isBusy;
    public @Nullable LocationLogDelegate mLogDelegate;

    @Override
    public String getName() {
        return NAME;
    }

    @Override
    public void setLogDelegate(@Nullable LocationLogDelegate delegate) {
        mLogDelegate = delegate;
    }

    @Override
    public boolean isInit() {
        return mContext != null
                && mConfig != null;
    }

    @Override
    public void init(@NonNull Context context, @Nullable IKLocationConfig config) {
        // A later init is ignored even if it passes a different config; after the first call the
        // config is never null, so isInit is true.
        if (isInit()) {
            return;
        }

        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        mConfig = config == null ? new IKLocationConfig() : config;
        // Uses the looper of the light-work background thread, falling back to the main looper so
        // the handler always has one.
        Looper mBgThreadLooper = ThreadPools.LIGHT_WORK_BG_THREAD.get().getLooper();
        if (mBgThreadLooper == null) {
            mBgThreadLooper = Looper.getMainLooper();
        }
        mCallbackHandler = new Handler(mBgThreadLooper);
        log("已初始化");
    }

    @Override
    public void cancelUpdateLocation(@NonNull String biz) {
        // Only drops the waiting listener; a system request already running continues, and its
        // timeout still fires.
        mPendingListeners.remove(biz);
    }

    @Override
    public void updateLocation(@NonNull String biz, @NonNull IKLocationUpdateListener callback) {
        Context context = mContext;
        IKLocationConfig config = mConfig;
        Handler mainHandler = mCallbackHandler;

        // Fields are copied into locals so the null checks and the later use see the same values.
        if (context == null
                || config == null
                || mainHandler == null) {
            callback.onLocationUpdateFailed(9, String.format("%s must init first!", TAG));
            return;
        }

        IKLocationUpdateListener pendingListener = mPendingListeners.get(biz);
        if (pendingListener != null) {
            log(String.format("[biz=%s] origin listener will be replace, because those are same biz name", biz));
        }

        // The listener is registered before the busy check and before the request starts, so the
        // result or failure always finds it.
        mPendingListeners.put(biz, callback);
        // A request is already running; this listener is served by its result
        if (isBusy) {
            log(String.format("[biz=%s] %s is busy ... ... just wait for callback.", biz, TAG));
            return;
        }

        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (locationManager == null) {
            // The two-argument remove deletes the entry only if it still maps to this callback.
            mPendingListeners.remove(biz, callback);
            callback.onLocationUpdateFailed(10, String.format("%s can't get system locator!", TAG));
            return;
        }
        // Two callers can both pass the unsynchronized isBusy check above, so the synchronized
        // method checks it again before starting a request.
        reallyUpdateLocation(locationManager, config, context);
    }

    @Nullable
    @Override
    public IKLocation getLastKnownLocation() {
        return mLastLocation;
    }

    private synchronized void reallyUpdateLocation(final LocationManager locationManager,
                                                   final IKLocationConfig config,
                                                   final Context context) {
        if (isBusy) {
            log(String.format("%s is busy ... ... just wait for callback.", TAG));
            return;
        }

        isBusy = true;

        long realTimeOutMill = Math.max(config.httpTimeOut, MIN_TIMEOUT_MILL);

        int coarsePermission = PermissionChecker.checkPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION);
        int finePermission = PermissionChecker.checkPermission(context, Manifest.permission.ACCESS_FINE_LOCATION);

        // Either coarse or fine permission is enough. isBusy is cleared before the failure is sent
        // so that a later call can try again.
        boolean permitted = coarsePermission == PackageManager.PERMISSION_GRANTED || finePermission == PackageManager.PERMISSION_GRANTED;
        if (!permitted) {
            isBusy = false;
            notifyFailureAndRemoveAllListeners(-20200, "没有定位权限");
            return;
        }

        // The network provider is always the one requested here.
        reallyUpdateLocationBelowApi30(locationManager, context, realTimeOutMill, LocationManager.NETWORK_PROVIDER);
    }

    @SuppressLint("MissingPermission")
    private void reallyUpdateLocationBelowApi30(final LocationManager locationManager,
                                                final Context context,
                                                final long realTimeOutMill,
                                                final String provider) {
        final Handler handler = mCallbackHandler;
        if (handler == null) {
            isBusy = false;
            notifyFailureAndRemoveAllListeners(9, String.format("%s must init first!", TAG));
            return;
        }
        LocationListener listener = new LocationListener() {

            @Override
            public void onLocationChanged(Location location) {
                // Drops the pending timeout
                handler.removeCallbacksAndMessages(null);
                isBusy = false;
                onSystemLocationAcquired(context, location);
            }

            @Override
            public void onProviderEnabled(String provider) {

            }

            @Override
            public void onProviderDisabled(String provider) {
                log("onProviderDisabled = " + provider);
            }
        };
        try {
            // Results arrive on the handler's looper, the same thread that runs the timeout below,
            // so a fix and a timeout never run at the same time.
            locationManager.requestSingleUpdate(
                    provider,
                    listener,
                    handler.getLooper());
        } catch (RuntimeException e) {
            // Catches runtime errors such as a SecurityException or an IllegalArgumentException
            // for an unknown provider, and fails every pending listener with code 10.
            log("requestSingleUpdate failed: " + e.getMessage());
            isBusy = false;
            notifyFailureAndRemoveAllListeners(10, String.format("%s can't get system locator!", TAG));
            return;
        }

        // The timeout is posted only after the request succeeded. It stops the system listener so
        // that a late fix cannot notify the listeners a second time after the -600 failure.
        handler.postDelayed(() -> {
            isBusy = false;
            locationManager.removeUpdates(listener);
            notifyFailureAndRemoveAllListeners(-600, "location timeout");
        }, realTimeOutMill);
    }

    private void onSystemLocationAcquired(final Context context, final Location location) {
        // A null location fails every waiting listener; mLastLocation keeps its earlier value.
        if (location == null) {
            notifyFailureAndRemoveAllListeners(10, "系统定位返回null");
            return;
        }
        // The conversion runs off the handler thread. Listeners are notified before mLastLocation
        // is replaced.
        ThreadUtils.runOnSubThread(() -> {
            IKLocation ikLocation = IKSystemLocation.fromSystemLocation(context, location);
            ikLocation.locationSource = NAME;
            notifySuccessAndRemoveAllListeners(ikLocation);
            mLastLocation = ikLocation;
        });
    }

    private void notifySuccessAndRemoveAllListeners(final IKLocation IKLocation) {
        // One deep copy is made per result and shared by all listeners of this round, apart from
        // the object stored in mLastLocation.
        IKLocation ikSysLocation = IKSystemLocation.deepCopy(IKLocation);
        ThreadUtils.runOnMainThread(() -> {
            // The keys are copied first so that entries can be removed while looping. If remove
            // returns null, that listener was cancelled or already served in the meantime, and it
            // is skipped.
            List<String> keys = new ArrayList<>(mPendingListeners.keySet());
            for (String key : keys) {
                if (key == null) {
                    continue;
                }
                IKLocationUpdateListener listener = mPendingListeners.remove(key);
                if (listener != null) {
                    listener.onLocationUpdateSuccess(ikSysLocation);
                }
            }
        });
    }

    private void notifyFailureAndRemoveAllListeners(final int errorCode, final @NonNull String msg) {
        ThreadUtils.runOnMainThread(() -> {
            // Same drain as on success: every listener present at that moment gets this code and
            // message and is removed, so the next updateLocation starts a fresh request.
            List<String> keys = new ArrayList<>(mPendingListeners.keySet());
            for (String key : keys) {
                if (key == null) {
                    continue;
                }
                IKLocationUpdateListener listener = mPendingListeners.remove(key);
                if (listener != null) {
                    listener.onLocationUpdateFailed(errorCode, msg);
                }
            }
        });
    }

    private void log(@NonNull String msg) {
        // The delegate is read once so that a concurrent setLogDelegate cannot change it between
        // the null check and the call.
        LocationLogDelegate delegate = mLogDelegate;
        if (delegate == null) {
            LocationLogUtils.i(String.format("%s: %s", TAG, msg));
        } else {
            delegate.locationLog(String.format("%s: %s", TAG, msg));
        }
    }
}
