/*
 * Fetches connection settings over HTTP and pushes them into ConnectionFacade, repeating while the
 * app has a started activity. registerLifecycle fetches once immediately and installs activity
 * callbacks. Each finished request, success or failure, schedules the next one on the main-thread
 * handler after 30 seconds. The refreshing flag gates the chain: refreshConfig returns early when
 * it is false, so stopping the last activity ends the loop at the next scheduled run, and starting
 * an activity again restarts it after one second. Every reschedule first clears the handler's
 * queue, keeping a single pending refresh.
 */
package else_.import_.do_.refresh;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.wellara.conn.adapter.network.ConnConfigResponse;
import com.wellara.core.network.IKNetworkManager;
import com.wellara.core.network.model.BaseRequest;
import com.wellara.core.network.model.BaseResponse;
import com.quavatro.cyvozo.atom.AtomManager;

import app.codec.util.LogFacade;
import app.net.endpoint.Endpoint;
import app.import_.connection.ConnectionFacade;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Map;

public class ConfigRefresher {

    /**
     * Bound to the main looper, so every scheduled refresh starts on the main thread.
     */
    public Handler handler = new Handler(Looper.getMainLooper());
    public volatile boolean refreshing;
    public static ConfigRefresher instance = new ConfigRefresher();

    public static ConfigRefresher getInstance() {
        return instance;
    }

    public void registerLifecycle(
            Application application,
            final String baseUrl,
            final long session
    ) {

        //生命周期管理
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            //已启动的Activity数量
            public int activityCount = 0;

            @Override
            public void onActivityStarted(Activity activity) {
                // Restarts the chain when this is the first started activity or the loop had
                // stopped. For example, with two activities, switching between them keeps the
                // count above zero and refreshing true, so no extra request is queued.
                if (activityCount <= 0 || !refreshing) {
                    refreshing = true;
                    handler.removeCallbacksAndMessages(null);
                    handler.postDelayed(() -> refreshConfig(baseUrl, session), 1000);
                }
                activityCount++;
            }

            @Override
            public void onActivityStopped(Activity activity) {
                activityCount--;
                // When the last started activity stops, refreshing is cleared so the next queued
                // refreshConfig returns without a request.
                if (activityCount <= 0) {
                    handler.removeCallbacks(null);
                    refreshing = false;
                }
            }

            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });

        //立刻执行一次网络请求
        refreshing = true;
        // refreshing is set first because refreshConfig does nothing while it is false.
        refreshConfig(baseUrl, session);
    }

    public final void refreshConfig(String baseUrl, final long session) {

        // A run queued before the app went to the background ends here and schedules nothing
        // further.
        if (!refreshing) {
            return;
        }

        BaseRequest request = new BaseRequest();
        request.reqUrl = buildUrl(baseUrl, session);
        request.reqType = IKNetworkManager.REQ_TYPE.GET;

        BaseResponse detail = new BaseResponse(ConnConfigResponse.class);

        IKNetworkManager.getInstance().getAsyncHttp(
                request,
                detail,
                new IKNetworkManager.NetworkCallback<ConnConfigResponse>() {

                    @Override
                    public void onSuccess(ConnConfigResponse response) {
                        // Settings are applied only when the response has at least one single_ips
                        // entry. Otherwise the current options stay, and only the next refresh is
                        // scheduled.
                        if (response != null && response.single_ips != null && response.single_ips.size() > 0) {
                            //请求成功了，来动态变更一下参数
                            ConnectionFacade.ConnectionOptions options = new ConnectionFacade.ConnectionOptions();
                            options.connectTimeout = response.connect_timeout;
                            options.handshakeTimeout = response.handshake_timeout;
                            options.loginTimeout = response.login_timeout;
                            options.heartbeatInterval = response.heartbeat_interval;
                            options.subscribeTimeout = response.subscribe_timeout;

                            options.backupConnectTimeout = response.backup_connect_timeout;
                            options.backupReadTimeout = response.backup_read_timeout;
                            options.hosts = response.single_backup_uri;

                            options.serverNodes = new ArrayList<>();

                            LogFacade.info("RefreshExecutor", "Host = " + response.single_ips);
                            for (String endPoint : response.single_ips) {

                                if (TextUtils.isEmpty(endPoint)) {
                                    continue;
                                }

                                String[] pair = endPoint.split(":");
                                if (pair.length == 2) {
                                    options.serverNodes.add(new Endpoint(pair[0], Integer.parseInt(pair[1])));
                                }
                            }

                            //更新长链
                            ConnectionFacade.getInstance().applyOptions(options);
                        }
                        // Success and failure both reschedule after 30 seconds, clearing anything
                        // already queued first.
                        handler.removeCallbacksAndMessages(null);
                        handler.postDelayed(() -> refreshConfig(baseUrl, session), 30_000);
                    }

                    @Override
                    public void onFailure(int errorCode) {
                        handler.removeCallbacksAndMessages(null);
                        handler.postDelayed(() -> refreshConfig(baseUrl, session), 30_000);
                    }
                });
    }

    public final String buildUrl(String baseUrl, final long session) {

        // The query carries the map's entries plus session, so it always has at least one
        // parameter; a session key already in the map is overwritten.
        Map<String, String> paramMap = AtomManager.getInstance().getAtomModel().toNewMap();
        paramMap.put("session", String.valueOf(session));

        //根据参数生成拼接参数
        StringBuilder builder = new StringBuilder(baseUrl);
        builder.append("?");
        for (Map.Entry<String, String> paramEntry : paramMap.entrySet()) {
            builder.append(paramEntry.getKey());
            builder.append("=");
            builder.append(encodeParam(paramEntry.getValue()));
            builder.append("&");
        }

        // Drops the trailing '&'. For example, entries a="x y" and session 7 give
        // baseUrl?a=x+y&session=7, in the map's iteration order.
        builder.deleteCharAt(builder.length() - 1);

        return builder.toString();
    }

    //对参数使用UTF-8编码
    public final String encodeParam(String param) {
        try {
            return URLEncoder.encode(param, "UTF-8");
        } catch (Exception ex) {
            // If encoding throws, the value is logged and then appended unencoded.
            LogFacade.error("RefreshExecutor", "paramEncoder Error: " + param, null);
        }
        return param;
    }
}
