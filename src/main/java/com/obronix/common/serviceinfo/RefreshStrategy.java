/*
 * Decides when ServiceInfoManager refreshes: once at startup and then periodically, plus on each
 * login and logout.
 */
package com.obronix.common.serviceinfo;

import com.quavatro.cyvozo.base.utils.rx.RxExecutors;

import java.util.concurrent.TimeUnit;

import rx.functions.Action0;

/**
 * 刷新服务的策略
 * 单独策略的设置这里，如需修改定时刷新时间，直接关注这里修改
 */
public class RefreshStrategy {

    public final ServiceInfoManager serviceInfoManager;

    public RefreshStrategy(ServiceInfoManager serviceInfoManager) {
        this.serviceInfoManager = serviceInfoManager;
    }

    //启动时刷新一次，然后定时刷新
    public void initOnAppStart() {
        // With an initial delay of 0, the first refresh runs at once on the computation scheduler
        // and then repeats every 10 minutes.
        RxExecutors.Computation.schedulePeriodically((Action0) serviceInfoManager::refresh, 0, 10, TimeUnit.MINUTES);
    }

    //登录成功时发起
    public void onLogin() {
        serviceInfoManager.refresh();
    }

    //登出登录时发起
    public void onLogout() {
        serviceInfoManager.refresh();
    }
}
