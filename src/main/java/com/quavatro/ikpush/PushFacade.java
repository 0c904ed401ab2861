/*
 * Holds the process-wide push setup: init stores the application and the host's PushConfig,
 * creates notification channels, and picks which vendor PushLoaders to use by matching installed
 * home-screen launchers. The selected loaders in mPushLoaders then receive every later device-id,
 * login and logout call in the same order. Device-id registration waits for a non-empty smid,
 * polling on a single-thread timer whose reference smidTimerService is shared by the synchronized
 * register and unregister methods under one lock. Listeners kept here are read by the pass-through
 * handler to deliver incoming messages.
 */
package com.quavatro.ikpush;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.text.TextUtils;

import com.quavatro.ikpush.platform.PushLoader;
import com.quavatro.ikpush.platform.honour.HonorPushLoader;
import com.quavatro.ikpush.platform.huawei.HuaWeiPushLoader;
import com.quavatro.ikpush.platform.inke.InKePushLoader;
import com.quavatro.ikpush.platform.mi.MiPushLoader;
import com.quavatro.ikpush.platform.oppo.OppoPushLoader;
import com.quavatro.ikpush.platform.vivo.VIVOPushLoader;
import com.quavatro.ikpush.register.RegisterHelper;
import com.quavatro.ikpush.track.PushTrackers;
import com.quavatro.cyvozo.logger.IKLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * <p>
 * 三方推送入口类
 */
public class PushFacade {

    /**
     * Created when the class loads; getInstance returns this field, and PassThroughHandler reaches
     * the listener list through it.
     */
    public static PushFacade INSTANCE = new PushFacade();

    public static  PushFacade getInstance(){
        return INSTANCE;
    }

    /**
     * 上层应用的配置信息
     */
    public interface PushConfig {

        String getSmid();

        Map<String, String> getAtomMap();

        /**
         * 应用注册推送的 http url
         */
        String getRegisterUrl();

        /**
         * 推送使用的应用名称
         */
        String getAppName();

        /**
         * 应用注册三方推送时, 服务端根据 DeviceId 查找对应 PushToken 的 http url
         */
        String getDeviceRegisterUrl();

        /**
         * 创建通知渠道
         */
        void createNotificationChannel(NotificationManager manager);
    }

    /**
     * Null until init runs; registerByDeviceId logs and returns early while it is null.
     */
    public PushConfig mPushConfig;
    /**
     * A copy-on-write list lets listeners be added or removed while the main thread is iterating
     * over them; each loop sees a snapshot.
     */
    public List<PushListener> mPushListeners = new CopyOnWriteArrayList<>();

    public Application mContext;
    /**
     * Candidate loaders; their order here sets the order in mPushLoaders and therefore the order
     * every register or unregister call reaches them.
     */
    public List<PushLoader> mDefaultPushLoaders = Collections.unmodifiableList(
            Arrays.asList(
                    new HuaWeiPushLoader(),
                    new HonorPushLoader(),
                    new MiPushLoader(),
                    new OppoPushLoader(),
                    new VIVOPushLoader(),
                    new InKePushLoader()
            )
    );
    /**
     * Empty until init, so register and unregister calls made before init reach no loader.
     */
    public List<PushLoader> mPushLoaders = new ArrayList<>();

    private void initPushLoaderWithPlatform() {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        // Lists every activity answering the HOME intent, that is, the launchers installed on the
        // device.
        List<ResolveInfo> resolveAllInfos = mContext.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        for (PushLoader pushLoader : mDefaultPushLoaders) {
            for (ResolveInfo resolveInfo : resolveAllInfos) {
                String packageName = resolveInfo.activityInfo.packageName;
                // A loader is chosen if its supported list holds any resolved launcher package, or
                // holds the fixed marker entry, which matches whenever at least one launcher
                // resolved. The break means a loader matching two launchers is still initialised
                // and added once.
                if (pushLoader.getSupportLaunchers().contains(packageName)
                        || pushLoader.getSupportLaunchers().contains("CupidLauncher")) {
                    pushLoader.init(mContext);
                    mPushLoaders.add(pushLoader);
                    break;
                }
            }
        }
    }

    public void init(Application context, PushConfig pushConfig) {
        mContext = context;
        mPushConfig = pushConfig;

        // Notification channels exist only from API 26, so the config callback is skipped on older
        // systems.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            if (notificationManager != null) {
                pushConfig.createNotificationChannel(notificationManager);
            }
        }

        // Must follow the mContext assignment, because loader selection uses its package manager.
        initPushLoaderWithPlatform();

        PushTrackers.sendPushSwitchStatus(context);
    }

    /**
     * Non-null only while polling for an smid; also stops a second timer from starting.
     */
    public ScheduledExecutorService smidTimerService;

    /**
     * 用户同意隐私授权，上层调用此方法
     */
    public synchronized void registerByDeviceId() {

        PushConfig pushConfig = getPushConfig();
        if (pushConfig == null) {
            IKLog.d("PushFacade", "registerByDeviceId getPushConfig() is null");
            return;
        }

        String smid = getPushConfig().getSmid();
        IKLog.d("PushFacade", "registerByDeviceId smid:" + smid);
        // With no smid yet, a timer checks again immediately and then every 2 seconds until one
        // appears.
        if (TextUtils.isEmpty(smid)) {
            // 失败重试
            if(smidTimerService != null){
                IKLog.d("PushFacade", "registerByDeviceId smidTimerService has run");
                return;
            }

            final ScheduledExecutorService timer = Executors.newSingleThreadScheduledExecutor();
            smidTimerService = timer;
            timer.scheduleAtFixedRate(() -> {
                // Uses the same monitor as the synchronized methods, so a tick cannot overlap
                // realRegisterByDeviceId or unRegisterByDeviceId.
                synchronized (PushFacade.this) {
                    // A tick from a timer that was shut down or replaced, for example one already
                    // waiting for the lock during unRegisterByDeviceId, finds a different or null
                    // reference and does nothing.
                    if (smidTimerService != timer) {
                        return;
                    }
                    PushConfig pushConfig1 = getPushConfig();
                    if(!TextUtils.isEmpty(pushConfig1.getSmid())){
                        realRegisterByDeviceId();
                    }
                }
            }, 0, 2, TimeUnit.SECONDS);
            return;
        }

        realRegisterByDeviceId();
    }

    /**
     * Shuts down and clears the timer before registering, so the first tick that sees an smid also
     * ends the polling.
     */
    private synchronized void realRegisterByDeviceId() {
        IKLog.d("PushFacade", "realRegisterByDeviceId");
        if(smidTimerService != null){
            smidTimerService.shutdown();
            smidTimerService = null;
        }

        for (PushLoader pushLoader : mPushLoaders) {
            pushLoader.registerByDeviceId(mContext);
        }
    }

    /**
     * 上层可以在合适的中为当前用户注册三方推送
     */
    public void registerWhenLogin(int uid) {
        for (PushLoader pushLoader : mPushLoaders) {
            pushLoader.register(mContext, uid);
        }
    }

    /**
     * 有些第三方推送登录时只能传入1个用户id,并不支持多账号绑定推送.
     * 所以APP切换用户时，需要解绑在原用户绑定的推送.
     * 如果应用不支持马甲，则不需要关注
     */
    public void unRegisterWhenLogout(int uid) {
        for (PushLoader pushLoader : mPushLoaders) {
            pushLoader.unRegister(mContext, uid);
        }
        // After each loader unbinds the uid, RegisterHelper unbinds the same uid as well.
        RegisterHelper.unRegister(mContext, uid);
    }

    /**
     * 用户不同意隐私授权，上层调用此方法
     *
     */
    public synchronized void unRegisterByDeviceId() {
        IKLog.d("PushFacade", "unRegisterByDeviceId");
        // Shutdown stops future ticks; clearing the reference makes any queued tick fail its
        // identity check and lets a later registerByDeviceId start a fresh timer.
        if(smidTimerService != null){
            smidTimerService.shutdown();
        }
        smidTimerService = null;

        // 部分渠道需要注销推送
        for (PushLoader pushLoader : mPushLoaders) {
            pushLoader.unRegisterByDeviceId(mContext);
        }
        // 通过DeviceId注册的 registerId, 需要主动注销
        RegisterHelper.unRegisterByDeviceId(mContext);
    }

    public PushConfig getPushConfig() {
        return mPushConfig;
    }

    public void registerPushListener(PushListener pushListener) {
        mPushListeners.add(pushListener);
    }

    public void unRegisterPushListener(PushListener pushListener) {
        mPushListeners.remove(pushListener);
    }

    public List<PushListener> getPushListeners() {
        return mPushListeners;
    }

    public Context getContext() {
        return mContext;
    }
}
