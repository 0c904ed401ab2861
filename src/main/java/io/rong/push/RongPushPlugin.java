/*
 * Builds the push configuration at startup. init creates an instance, parsePushPlugin reflectively
 * instantiates whichever classes named in PLUGIN_LIST can be loaded, and initPushPlugin then fills
 * one PushConfig.Builder. The builder first gets the settings read from manifest metadata, then
 * each loaded plugin edits it in list order, then the registered PushEventListener may change it.
 * Only then is it built and handed to RongPushClient. A plugin that cannot be loaded, or whose
 * setup throws, is logged and skipped, so the remaining plugins still run.
 */
package io.rong.push;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import io.rong.common.RLog;
import io.rong.push.core.PushUtils;
import io.rong.push.notification.PushMessageReceiver;
import io.rong.push.pushconfig.PushConfig;

import java.util.ArrayList;
import java.util.List;

public class RongPushPlugin {
    public static final String RONG_PUSH_ENABLE = "RONG_PUSH_ENABLE";
    public static final String RONG_PUSH_MESSAGE_RECEIVER_ENABLE = "RONG_PUSH_MESSAGE_RECEIVER_ENABLE";

    /**
     * Filled only by parsePushPlugin, which must run before initPushPlugin or the plugin loop has
     * nothing to iterate.
     */
    public List<IPushPlugin> mPluginList = new ArrayList<>();
    public static final String TAG = "RongPushPluginInit";

    public static final String PLUGIN_XIAOMI_PUSH = "io.rong.push.XiaoMiPushPlugin";
    public static final String PLUGIN_XIAOMI_GLOBAL_PUSH = "io.rong.push.XiaoMiGlobalPushPlugin";
    public static final String PLUGIN_HUAWEI_PUSH = "io.rong.push.HWPushPlugin";
    public static final String PLUGIN_OPPO_PUSH = "io.rong.push.OppoPushPlugin";
    public static final String PLUGIN_MEIZU_PUSH = "io.rong.push.MeiZuPushPlugin";
    public static final String PLUGIN_FCM_PUSH = "io.rong.push.FCMPushPlugin";
    public static final String PLUGIN_VIVO_PUSH = "io.rong.push.VivoPushPlugin";
    public static final String PLUGIN_HONOR_PUSH = "io.rong.push.HonorPushPlugin";

    /**
     * Sets both which plugin classes are tried and the order in which their initConfig calls run.
     */
    public static final String[] PLUGIN_LIST = {
        PLUGIN_XIAOMI_PUSH,
        PLUGIN_XIAOMI_GLOBAL_PUSH,
        PLUGIN_HUAWEI_PUSH,
        PLUGIN_OPPO_PUSH,
        PLUGIN_VIVO_PUSH,
        PLUGIN_MEIZU_PUSH,
        PLUGIN_FCM_PUSH,
        PLUGIN_HONOR_PUSH
    };

    // 获取到配置后，回调客户的接口，可以对配置进行修改
    private void callInitListener(PushConfig.Builder builder) {
        PushEventListener pushEventListener = RongPushClient.getPushEventListener();
        if (hasOnInitListener(pushEventListener)) {
            pushEventListener.onPushConfigInitFinish(builder);
        }
    }

    private boolean hasOnInitListener(PushEventListener listener) {
        if (listener == null) {
            return false;
        }
        try {
            // The lookup is made on the PushEventListener type itself, so for any non-null
            // listener the answer depends only on that type declaring the method.
            PushEventListener.class.getMethod("onPushConfigInitFinish", PushConfig.Builder.class);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public static void init(Context context) {
        RongPushPlugin rongPushPlugin = new RongPushPlugin();
        // 将第三方推送插件解析出来
        rongPushPlugin.parsePushPlugin(context);
        rongPushPlugin.initPushPlugin(context);
    }

    private void initPushPlugin(Context context) {
        PushConfig.Builder builder = new PushConfig.Builder();
        initRongPush(context, builder); // 对融云推送做的配置，比如控制开关是否开启
        for (IPushPlugin plugin : mPluginList) {
            try {
                plugin.initConfig(context, builder);
            } catch (Exception e) {
                RLog.e(TAG, "initPushPlugin: "
                        + plugin.getClass().getSimpleName()
                        + " init error:"
                        + e.getMessage());
            }
        }
        // 准备结束，走到这一步后，配置已经初步设置完毕
        callInitListener(builder);
        // Built only after the listener callback, so edits the listener makes to the builder are
        // included in the stored config.
        RongPushClient.setPushConfig(builder.build());
    }

    /**
     * 初始化融云推送配置，需要放到第一位。 此方法会从 AndroidManifest metadata 中读取配置设置融云推送的配置值。
     */
    private void initRongPush(Context context, PushConfig.Builder builder) {
        try {
            PackageManager packageManager = context.getPackageManager();
            ApplicationInfo applicationInfo =
                    packageManager.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            // Both flags default to true when the key is absent; if the metadata is missing, the
            // resulting exception is caught below and the builder is left untouched.
            boolean rongPushEnable = applicationInfo.metaData.getBoolean(RONG_PUSH_ENABLE, true);
            boolean rongPushMessageReceiverEnable =
                    applicationInfo.metaData.getBoolean(RONG_PUSH_MESSAGE_RECEIVER_ENABLE, true);

            builder.enableRongPush(rongPushEnable);

            // The receiver component is disabled only when the flag is explicitly false.
            if (!rongPushMessageReceiverEnable) {
                PushUtils.setComponentStateDisabled(context, PushMessageReceiver.class);
            }
        } catch (Exception e) {
            RLog.e(TAG, "enable: ", e);
        }
    }

    private void parsePushPlugin(Context context) {
        for (String initClsName : PLUGIN_LIST) {
            try {
                // Plugin classes not bundled in the app fail here with ClassNotFoundException, are
                // logged, and are left out of mPluginList.
                Class pluginInitClass = Class.forName(initClsName);
                // 反射实例化对象，由于相应方法是非静态的，pluginInitClass实例化后可以调用初始化相应方法
                Object pluginObj = pluginInitClass.newInstance();
                IPushPlugin pushPlugin = (IPushPlugin) pluginObj;
                mPluginList.add(pushPlugin);
            } catch (Exception e) {
                RLog.e(TAG, "parsePushPlugin: ", e);
            }
        }
    }
}
