/*
 * Fallback values for RiskSdkConfig: the application from AtomManager's context, the token URL
 * from ServiceInfoManager, a new single-thread scheduler, and a debuggable flag that is always
 * false. Lookup failures become IllegalStateException.
 */
package app.sdk.init;

import android.app.Application;
import android.content.Context;

import com.quavatro.cyvozo.atom.AtomManager;
import com.obronix.common.serviceinfo.ServiceInfoManager;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

/**
 * 默认工具
 */
public final class RiskSdkDefaults {
    public static Application getApplication(RiskSdkConfig config) {
        final Context ctx = AtomManager.getInstance().getContext();
        if (ctx == null) {
            throw new IllegalStateException("Must initial IKRisk after ikatom, if you use default config.");
        }

        // Prefers the application context. If it is null, the context itself is cast, and a
        // context that is not an Application throws ClassCastException.
        final Application app = ((Application) ctx.getApplicationContext());
        return app != null ? app : ((Application) ctx);
    }

    public static String getTokenUrl(RiskSdkConfig config) {
        try {
            return ServiceInfoManager.getInstance().getUrl("RISK_SDK_SWITCH");
        } catch (Exception e) {
            throw new IllegalStateException("您的项目未集成ikserviceinfo基础库无法使用默认设置, 请复写该方法手动传入TokenUrl (若您的项目有自己的ServiceInfo库请仿照默认代码进行实现)", e);
        }
    }

    public static ScheduledExecutorService createScheduler(RiskSdkConfig config) {
        // Returns a new executor on every call; the caller owns it and its shutdown.
        return Executors.newSingleThreadScheduledExecutor();
    }

    public static boolean isDebuggable(RiskSdkConfig config) {
        return false;
    }
}
