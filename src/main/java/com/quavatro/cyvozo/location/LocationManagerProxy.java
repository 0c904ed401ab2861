/*
 * A deprecated facade for the older location API whose shared instance forwards each call to the
 * IKLocationManager singleton, under older names such as requestOnceLocationUpdates for
 * requestThirdPartyLocation. It adds little logic of its own: init throws on a null context,
 * isLocServiceEnable returns false on one, and hasValidLastKnownLocation adds a validity check.
 * All location state lives in the manager, so calls made through this class and calls made
 * directly on the manager act on the same state.
 */
package com.quavatro.cyvozo.location;

import android.content.Context;

import com.quavatro.cyvozo.location.config.IKLocationConfig;
import com.quavatro.cyvozo.location.listener.IKLocationUpdateListener;
import com.quavatro.cyvozo.location.log.LocationLogDelegate;
import com.quavatro.cyvozo.location.model.IKLocation;
import com.quavatro.cyvozo.location.utils.IKLocationUtils;

import java.util.Set;

/**
 * 旧定位接口的代理，转发到IKLocationManager
 */
@Deprecated
public class LocationManagerProxy {
    public static final String TAG = "iklocation";
    /**
     * Created when the class loads and returned by getInstance; it holds no state of its own.
     */
    public static final LocationManagerProxy sInstance = new LocationManagerProxy();
    public static LocationManagerProxy getInstance(){
        return sInstance;
    }

    //取消定位sdk内核单次定位
    public void cancelOnceLocationUpdates(String biz) {
        IKLocationManager.getInstance().cancelThirdPartyLocationRequest(biz);
    }

    public Set<String> getAllLocatorNames() {
        return IKLocationManager.getInstance().getAllThirdPartyLocatorNames();
    }


    public String getCurrentLocatorName() {
        return IKLocationManager.getInstance().getCurrentThirdPartyLocatorName();
    }

    /**
     * 获取上一次定位成功的定位SDK内核location
     * @return 如果设置了模拟位置则返回模拟位置；如果已初始化且有可用的位置，则返回最近一次的位置信息；
     * 否则返回默认 location
     */
    public synchronized IKLocation getLastKnownLocation() {
        // The manager never returns null here, so with no location this yields its default
        // location; this method locks the proxy, while the manager takes its own lock.
        return IKLocationManager.getInstance().getLastKnownThirdPartyLocation();
    }

    //判断是否有宽松的定位权限 GPS/Network
    public boolean hasLooseLocationPermission() {
        return IKLocationManager.getInstance().hasLooseLocationPermission();
    }

    //判断是否有严格的精准定位权限
    public boolean hasStrictLocationPermission() {
        return IKLocationManager.getInstance().hasStrictLocationPermission();
    }

    /**
     * 已经废弃
     * @return 是否有效
     */
    @Deprecated
    public synchronized boolean hasValidLastKnownLocation() {
        // The switch is checked first because the manager's getter returns its default location
        // rather than failing when disabled.
        if (!IKLocationManager.getInstance().isEnable()) {
            IKLocationManager.getInstance().locationLog("hasValidLastKnownLocation false");
            return false;
        }
        IKLocation lastLocation = IKLocationManager.getInstance().getLastKnownThirdPartyLocation();
        // The result rests on isValidLocation, which also receives a mock or the manager's default
        // location whenever those are returned.
        return IKLocationUtils.isValidLocation(lastLocation);
    }

    public void init(Context context, IKLocationConfig cfg, LocationLogDelegate logger) {
        if (context == null) {
            // The manager would throw a NullPointerException on a null context when calling
            // getApplicationContext; this check throws a clearer IllegalStateException first.
            throw new IllegalStateException("context can not be null.");
        }

        IKLocationManager.getInstance().init(context, cfg, logger);
    }

    public boolean isLocServiceEnable(Context context) {
        if (context == null) {
            return false;
        }

        return IKLocationManager.getInstance().isLocationServiceEnable(context);
    }

    @Deprecated
    public boolean isLocationServiceAvailable() {
        // Despite its name, this reports whether a valid last-known third-party location exists;
        // isLocServiceEnable checks the system providers.
        return hasValidLastKnownLocation();
    }

    public boolean isUserEnable() {
        return IKLocationManager.getInstance().isEnable();
    }

    //设置mock location
    public void mockLocation(IKLocation location) {
        IKLocationManager.getInstance().mockLocation(location);
    }

    /**
     * 存在定位权限的时候不会触发
     * @param strict     true = 进行精准权限获取; false = 进行宽松权限获取
     */
    public void requestLocationPermission(boolean strict) {
        IKLocationManager.getInstance().requestLocationPermission(strict);
    }


    /**
     * 存在定位服务的时候不会触发
     * 引导用户开启定位服务
     */
    public void requestLocationService() {
        IKLocationManager.getInstance().requestLocationService();
    }

    //请求第三方定位
    public synchronized void requestOnceLocationUpdates(String biz, IKLocationUpdateListener listener) {
        // Only the third-party path is reachable through this class; there is no system-location
        // request here.
        IKLocationManager.getInstance().requestThirdPartyLocation(biz, listener);
    }

    /**
     * 供调用者控制是否对定位服务开关控制
     * 如果设定为false,则所有定位相关的接口直接返回
     * @param enable 是否有效，true=有效，false=无效
     */
    public void setLocationEnable(boolean enable) {
        // Affects the shared manager, so disabling here also blocks requests made directly on
        // IKLocationManager.
        IKLocationManager.getInstance().setEnable(enable);
    }

    //切换第三方定位内核
    public boolean switchLocatorKernel(String locatorName) {
        return IKLocationManager.getInstance().switchThirdPartyLocator(locatorName);
    }
}
