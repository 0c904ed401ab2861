/*
 * Coordinates location lookups through one shared instance, choosing between a system locator
 * built at construction and a third-party locator proxy created during init. Callers must call
 * init first; until the application context is stored, most methods log and return a default
 * location, false, null, or a failure code. Each request checks the enable switch, then a mock
 * location, then initialisation, and then tries a cached last-known location still within the
 * configured effective time before asking the chosen locator for a fresh update. Successful
 * updates are delivered on the main thread and cached in one of two volatile fields, which the
 * last-known getters also read.
 */
package com.quavatro.cyvozo.location;

import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.provider.Settings;

import com.quavatro.cyvozo.location.config.IKLocationConfig;
import com.quavatro.cyvozo.location.kernel.Locator;
import com.quavatro.cyvozo.location.kernel.system.SystemLocator;
import com.quavatro.cyvozo.location.kernel.thirdparty.ThirdPartyLocatorProxy;
import com.quavatro.cyvozo.location.listener.IKLocationUpdateListener;
import com.quavatro.cyvozo.location.log.LocationLogDelegate;
import com.quavatro.cyvozo.location.log.LocationLogUtils;
import com.quavatro.cyvozo.location.model.IKLocation;
import com.quavatro.cyvozo.location.permission.LocationPermissionUtil;
import com.quavatro.cyvozo.location.utils.IKLocationUtils;
import com.quavatro.cyvozo.location.utils.ThreadUtils;

import java.util.HashSet;
import java.util.Set;

public class IKLocationManager{
    public static final String TAG = "iklocation";

    /**
     * Created eagerly when the class loads; getInstance returns this same object every time, so
     * callers using it share all the state below.
     */
    public static final IKLocationManager mInstance = new IKLocationManager();

    public static IKLocationManager getInstance() {
        return mInstance;
    }

    /**
     * Returned whenever the manager is disabled, uninitialised or has nothing cached; it is one
     * object, so those callers all receive the same instance.
     */
    public final IKLocation mDefaultLocation;

    public final Locator mSystemLocator;

    /**
     * A non-null value marks the manager as initialised, because isInit checks only this field.
     */
    public Context mAppContext;
    public IKLocationConfig mIKLocationConfig;
    /**
     * Volatile so that a setEnable call on one thread is seen by requests and getters on other
     * threads without taking the lock.
     */
    public volatile boolean isEnable;

    //定位内核代理器
    public ThirdPartyLocatorProxy mThirdPartyLocator;

    //模拟位置
    public IKLocation mMockLocation;

    //上一次定位成功的系统location
    public volatile IKLocation mLastKnownSystemLocation;
    //上一次定位成功的定位sdk内核location
    public volatile IKLocation mLastKnownThirdPartyLocation;

    /**
     * Null until init runs; while null, locationLog falls back to LocationLogUtils.i.
     */
    public LocationLogDelegate mLocationLogDelegate;

    public IKLocationManager() {
        mDefaultLocation = new IKLocation();
        mSystemLocator = new SystemLocator();
        isEnable = true;
    }

    /**
     * Only the context is checked; init assigns the config, log delegate and proxy after the
     * context.
     */
    private boolean isInit() {
        return mAppContext != null;
    }

    //取消定位系统(不一定打开、也不一定激活)单次定位
    public void cancelSystemLocationRequest(String biz) {
        if (!isInit()) {
            locationLog("IKLocation has not been init!");
            return;
        }

        mSystemLocator.cancelUpdateLocation(biz);
    }

    //取消定位sdk内核单次定位
    public void cancelThirdPartyLocationRequest(String biz) {
        if (!isInit()) {
            locationLog("IKLocation has not been init!");
            return;
        }

        if (mThirdPartyLocator != null) {
            mThirdPartyLocator.cancelUpdateLocation(biz);
        }
    }

    /**
     * 获取所有第三方定位内核名称
     */
    public Set<String> getAllThirdPartyLocatorNames() {
        if (mThirdPartyLocator != null) {
            return mThirdPartyLocator.getAllLocatorNames();
        }

        // Before init this returns a new empty set rather than null.
        return new HashSet<>();
    }

    /**
     * 获取当前第三方定位内核名称
     */
    public String getCurrentThirdPartyLocatorName() {
        if (mThirdPartyLocator != null) {
            return mThirdPartyLocator.getCurrentLocatorName();
        } else {
            locationLog("iklocation 尚未完成初始化, 无法获取当前定位内核名称");
        }
        return null;
    }

    /**
     * 获取上一次定位成功的系统location
     *
     * @return 如果设置了模拟位置则返回模拟位置；如果已初始化且有可用的位置，则返回最近一次的位置信息；
     * 否则返回默认 location
     */
    public synchronized IKLocation getLastKnownSystemLocation() {
        if (!isEnable) {
            locationLog("user denied!");
            return mDefaultLocation;
        }

        if (mMockLocation != null) {
            return mMockLocation;
        }

        if (!isInit()) {
            locationLog("IKLocation has not been init!");
            return mDefaultLocation;
        }

        //如果上次系统定位成功的location为空,还尝试调用一下系统的方式获取
        if (mLastKnownSystemLocation == null) {
            // Falls back to the system locator's own last-known fix; if that is also null, the
            // field stays null and the next call queries again.
            mLastKnownSystemLocation = mSystemLocator.getLastKnownLocation();
        }

        return mLastKnownSystemLocation == null ? mDefaultLocation : mLastKnownSystemLocation;
    }

    /**
     * 获取上一次定位成功的定位SDK内核location
     *
     * @return 如果设置了模拟位置则返回模拟位置；如果已初始化且有可用的位置，则返回最近一次的位置信息；
     * 否则返回默认 location
     */
    public synchronized IKLocation getLastKnownThirdPartyLocation() {
        if (!isEnable) {
            locationLog("user denied!");
            return mDefaultLocation;
        }

        if (mMockLocation != null) {
            return mMockLocation;
        }

        if (!isInit()) {
            locationLog("IKLocation has not been init!");
            return mDefaultLocation;
        }

        //如果上次定位成功的location为空,尝试从第三方定位内核获取
        ThirdPartyLocatorProxy thirdLocator = mThirdPartyLocator;
        // The proxy is read once into a local so the null check and the call use the same
        // reference.
        if (mLastKnownThirdPartyLocation == null && thirdLocator != null) {
            // init stores mThirdPartyLocator after the context, so it may still be null once
            // isInit() passes.
            mLastKnownThirdPartyLocation = thirdLocator.getLastKnownLocation();
        }

        return mLastKnownThirdPartyLocation == null ? mDefaultLocation : mLastKnownThirdPartyLocation;
    }

    //判断是否有宽松的定位权限 GPS/Network
    public boolean hasLooseLocationPermission() {
        if (mAppContext == null) {
            locationLog("IKLocation has not been init!");
            return false;
        }

        return LocationPermissionUtil.hasLooseLocationPermission(mAppContext);
    }

    //判断是否有严格的精准定位权限
    public boolean hasStrictLocationPermission() {
        if (mAppContext == null) {
            locationLog("IKLocation has not been init!");
            return false;
        }

        return LocationPermissionUtil.hasStrictLocationPermission(mAppContext);
    }

    /**
     * 初始化IKLocationConfig
     *
     * @param context 上下文
     * @param cfg     配置参数，为null使用默认配置
     * @param logger  日志代理接口，用于供调用者处理日志
     */
    public void init(Context context, IKLocationConfig cfg, LocationLogDelegate logger) {
        // A repeated init only warns, keeping the first context, config and logger.
        if (isInit()) {
            LocationLogUtils.w("无需重复初始化");
            return;
        }
        if (logger == null) {
            logger = new LocationLogDelegate.DefaultLocationLogDelegate();
        }

        //初始化第三方定位
        ThirdPartyLocatorProxy thirdLocator = new ThirdPartyLocatorProxy();
        // The proxy receives the caller's context and cfg as given, so cfg may be null here; only
        // the manager's own copy swaps a null cfg for a default.
        thirdLocator.init(context, cfg);
        thirdLocator.setLogDelegate(logger);

        // Keeping the application context means the singleton does not retain the component that
        // was passed in; the raw context is used only if getApplicationContext returns null.
        mAppContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        mIKLocationConfig = cfg == null ? new IKLocationConfig() : cfg;
        mLocationLogDelegate = logger;
        // Assigned last, after the context, which is why isInit can already be true while this is
        // still null.
        mThirdPartyLocator = thirdLocator;

        locationLog("iklocation 完成初始化");
    }

    public boolean isEnable() {
        return isEnable;
    }

    /**
     * 定位服务是否开启
     *
     * @return true=开启
     */
    public boolean isLocationServiceEnable(Context context) {
        // Uses the context argument rather than mAppContext, so this works before init.
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (lm == null) {
            return false;
        }

        boolean gpsProvider = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
        boolean netWorkProvider = lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

        // Either provider being enabled is enough; only both disabled gives false.
        return gpsProvider || netWorkProvider;
    }

    public void locationLog(String log) {
        if (mLocationLogDelegate != null) {
            mLocationLogDelegate.locationLog(log);
        } else {
            LocationLogUtils.i(log);
        }
    }

    //设置mock location
    public void mockLocation(IKLocation location) {
        // Passing null clears the mock; while set, the getters and requestLocation return it after
        // the enable check but before the init check.
        this.mMockLocation = location;
        locationLog("set mock location = " + mMockLocation);
    }

    /**
     * 存在定位权限的时候不会触发
     *
     * @param strict true = 进行精准权限获取 false = 进行宽松权限获取
     */
    public void requestLocationPermission(boolean strict) {
        if (mAppContext == null) {
            locationLog("IKLocation has not been init!");
            return;
        }

        // strict checks the precise permission, otherwise the looser GPS-or-network permission is
        // checked.
        boolean hasPermission = strict ? hasStrictLocationPermission() : hasLooseLocationPermission();
        if (!hasPermission) {
            try {
                // The permission screen is opened only when the permission is missing; any
                // exception is printed and swallowed.
                LocationPermissionUtil.gotoPermission(mAppContext);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 存在定位服务的时候不会触发
     * 引导用户开启定位服务
     */
    public void requestLocationService() {
        if (mAppContext == null) {
            locationLog("IKLocation has not been init!");
            return;
        }

        if (isLocationServiceEnable(mAppContext)) {
            return;
        }
        try {
            Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
            // Android requires FLAG_ACTIVITY_NEW_TASK when starting an activity from a
            // non-Activity context such as the stored application context.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mAppContext.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //请求系统定位
    public synchronized void requestSystemLocation(String biz, IKLocationUpdateListener listener) {
        // Synchronized on the same monitor as the last-known getters, but the locator's callbacks
        // run later on the main thread, outside this lock.
        requestLocation(biz, listener, true);
    }

    //请求第三方定位
    public synchronized void requestThirdPartyLocation(String biz, IKLocationUpdateListener listener) {
        requestLocation(biz, listener, false);
    }

    /**
     * 供调用者控制是否对定位服务开关控制
     * 如果设定为false,则所有定位相关的接口直接返回
     *
     * @param enable 是否有效，true=有效，false=无效
     */
    public void setEnable(boolean enable) {
        isEnable = enable;
        locationLog(String.format("setLocationEnable: %s", isEnable));
    }

    //切换第三方定位内核
    public boolean switchThirdPartyLocator(String locatorName) {
        if (mThirdPartyLocator != null) {
            return mThirdPartyLocator.switchLocatorKernel(locatorName);
        } else {
            locationLog("iklocation 尚未完成初始化, 无法切换定位内核");
        }
        return false;
    }

    /**
     * 请求定位，上次位置仍在有效期内时直接返回上次位置
     *
     * @param useSystem 是否使用系统定位, true=系统定位，false=使用第三方
     */
    private void requestLocation(String biz, IKLocationUpdateListener listener, boolean useSystem) {
        // Checks run in a fixed order: disabled fails with 503, a mock succeeds immediately, and a
        // missing context or config fails with 502.
        if (!isEnable) {
            locationLog(String.format("[biz=%s] IKLocation enable = false", biz));
            if (listener != null) {
                listener.onLocationUpdateFailed(503, "user denied!");
            }
            return;
        }

        if (mMockLocation != null) {
            locationLog(String.format("[biz=%s] IKLocation has mocked location", biz));
            if (listener != null) {
                listener.onLocationUpdateSuccess(mMockLocation);
            }
            return;
        }

        // Fields are copied into locals so the null check and later use see the same values.
        Context context = mAppContext;
        IKLocationConfig cfg = mIKLocationConfig;
        if (context == null || cfg == null) {
            locationLog(String.format("[biz=%s] IKLocation has not been init!", biz));
            if (listener != null) {
                listener.onLocationUpdateFailed(502, "IKLocation has not been init!");
            }
            return;
        }

        // The third-party choice is null when init has not stored the proxy yet; that case reaches
        // the else branch at the end.
        final Locator selectedLocator = useSystem ? mSystemLocator : mThirdPartyLocator;
        //获取上次定位成功的location
        IKLocation lastKnownSystemLocation = useSystem ? mLastKnownSystemLocation : mLastKnownThirdPartyLocation;

        //如果上次定位成功的location为空或不是来自当前定位器,尝试从当前定位器获取
        if (lastKnownSystemLocation == null || !selectedLocator.getName().equals(lastKnownSystemLocation.locationSource)) {
            if (selectedLocator != null) {
                lastKnownSystemLocation = selectedLocator.getLastKnownLocation();
            }
        }

        boolean getValidLocation = IKLocationUtils.isValidLocation(lastKnownSystemLocation);
        // Both flags must be true, meaning the fix is valid and passes the time check against the
        // configured effectiveTime; then the listener is called at once on the caller's thread and
        // no update is requested.
        boolean noEffectiveTime = getValidLocation && IKLocationUtils.isTimeEfficientLocation(lastKnownSystemLocation, mIKLocationConfig.effectiveTime);
        if (getValidLocation && noEffectiveTime) {
            locationLog(String.format("[biz=%s] has last effective known location", biz));
            if (listener != null) {
                listener.onLocationUpdateSuccess(lastKnownSystemLocation);
                locationLog(String.format("[biz=%s] notified last effective known location", biz));
            }
            return;
        }

        locationLog(String.format("[biz=%s] updateLocation", biz));

        if (selectedLocator != null) {
            if (!selectedLocator.isInit()) {
                // The locator is initialised lazily with the stored context and config the first
                // time it is used for an update.
                selectedLocator.init(context, cfg);
            }
            selectedLocator.updateLocation(biz, new IKLocationUpdateListener() {
                @Override
                public void onLocationUpdateFailed(int errorCode, String errorMsg) {
                    locationLog(String.format("[biz=%s] location update failed, errorCode = %s, errorMsg = %s", biz, errorCode, errorMsg));
                    // Failures are forwarded on the main thread and leave both cached locations
                    // unchanged.
                    ThreadUtils.runOnMainThread(() -> {
                        if (listener != null) {
                            listener.onLocationUpdateFailed(errorCode, errorMsg);
                        }
                    });
                }

                @Override
                public void onLocationUpdateSuccess(IKLocation location) {
                    locationLog(String.format("[biz=%s] update location success", biz));
                    // The listener is notified first, then the fix is cached, both on the main
                    // thread.
                    ThreadUtils.runOnMainThread(() -> {
                        if (listener != null) {
                            listener.onLocationUpdateSuccess(location);
                        }

                        String name = selectedLocator.getName();
                        // The cache slot is chosen by the locator's name: a locator named "system"
                        // writes mLastKnownSystemLocation, and any other name writes the
                        // third-party field.
                        boolean isSystem = "system".equals(name);
                        if (isSystem) {
                            mLastKnownSystemLocation = location;
                        } else {
                            mLastKnownThirdPartyLocation = location;
                        }
                    });
                }
            });
        } else {
            // Reached only when the selected locator is null, which in practice means a
            // third-party request made before the proxy was assigned.
            String errorMsg = "未找到定位器, 无法更新位置信息, useSystem = " + useSystem;
            locationLog(errorMsg);
            if (listener != null) {
                listener.onLocationUpdateFailed(502, errorMsg);
            }
        }
    }


}
