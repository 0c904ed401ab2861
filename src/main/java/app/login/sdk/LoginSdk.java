/*
 * Gives a lazily created singleton front end for the login feature. Most calls are forwarded
 * unchanged to the LoginController singleton. The timeout, debug and full-report settings are
 * written straight into static fields of LoginSdkConfig. Apart from the shared instance, the class
 * keeps no state of its own, so calling getInstance repeatedly always returns the same object and
 * the same underlying configuration.
 */
package app.login.sdk;

import android.content.Context;

import com.cmic.gen.sdk.auth.c_2;
import com.sdk.base.module.manager.SDKManager;

import app.net.callback.ErrorCallback;
import app.net.callback.MessageCallback;
import app.net.callback.StatusCallback;
import app.net.callback.TokenCallback;
import app.login.sdk.controller.LoginController;
import app.net.report.DeviceIdProvider;
import app.net.util.Logger2;

public class LoginSdk {
    /**
     * Declared volatile so that the unlocked null check in getInstance sees a fully constructed
     * object that another thread published.
     */
    public static volatile LoginSdk instance = null;

    /**
     * Uses double-checked locking. The outer check skips the lock once the instance exists. The
     * inner check, made under the class lock, stops two racing threads from each creating an
     * instance.
     */
    public static LoginSdk getInstance() {
        if (instance == null) {
            synchronized (LoginSdk.class) {
                if (instance == null) {
                    instance = new LoginSdk();
                }
            }
        }
        return instance;
    }

    /**
     * 预登陆超时设置
     *
     * @param cacheTime 超时时间
     */
    public void setPreLoginTimeout(int cacheTime) {
        Logger2.logDebug("ProcessShanYanLogger", "setTimeOutForPreLogin");
        LoginSdkConfig.preLoginTimeout = cacheTime;
    }

    public String getOperatorType(Context context) {
        Logger2.logDebug("ProcessShanYanLogger", "getOperatorType");
        return DeviceIdProvider.instance().getOperatorType(context);
    }

    public void setCallback(MessageCallback callback) {
        LoginController.instance().setCallback(callback);
    }

    public void init(Context context) {
        LoginController.instance().init(context);
    }

    public void setAuthListener(StatusCallback listener) {
        LoginController.instance().setAuthListener(listener);
    }

    public boolean isPreLoginAvailable(Context context) {
        return LoginController.instance().isPreLoginAvailable(context);
    }

    public void setLogEnabled(boolean enable) {
        LoginController.instance().setLogEnabled(enable);
    }

    public void setPageConfig(ErrorCallback uiConfigCallback) {
        LoginController.instance().setPageConfig(uiConfigCallback);
    }

    public void setAutoLogin(boolean enable) {
        LoginController.instance().setAutoLogin(enable);
    }

    /**
     * Sets LoginSdkConfig.debug and both library debug switches to the same value, so they do not
     * drift apart.
     */
    public void setDebugMode(boolean debugFlag) {
        LoginSdkConfig.debug = debugFlag;
        SDKManager.setDebug(debugFlag);
        c_2.setDebugMode(debugFlag);
    }

    public void setFullReport(boolean fullReport) {
        Logger2.logDebug("ProcessShanYanLogger", "setFullReport");
        LoginSdkConfig.fullReport = fullReport;
    }

    public void preLogin(Context context, String appId, TokenCallback callback) {
        // Passes the application context instead of the caller's context, so the controller gets a
        // context that lasts as long as the app rather than as long as the calling component.
        LoginController.instance().preLogin(0, context.getApplicationContext(), appId, callback);
    }

    public void setNetworkCheck(boolean enable) {
        LoginController.instance().setNetworkCheck(enable);
    }
}
