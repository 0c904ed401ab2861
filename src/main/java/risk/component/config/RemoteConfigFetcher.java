/*
 * Fetches the risk service remote config by posting to the token URL from the SDK config, and
 * passes the parsed result to the caller's callback. A URL that will not parse ends the fetch at
 * once with a null config. If the user is not authorised, the whole fetch is rescheduled on the
 * SDK's executor after 30 seconds; after a network failure it is rescheduled after 10 seconds,
 * with no limit on retries.
 */
package risk.component.config;

import com.wellara.core.network.IKNetworkManager;
import com.wellara.core.network.api.NetworkCallbackV2;
import com.wellara.core.network.model.BaseRequest;
import com.wellara.ikrisk.devicefingerprint.model.RiskServiceRemoteConfig;
import com.wellara.ikrisk.status.UserAuthStatus;
import com.quavatro.cyvozo.atom.AtomManager;
import com.quavatro.cyvozo.tracker.Trackers;

import okhttp3.Headers;
import okhttp3.HttpUrl;

import app.sdk.init.RiskLog;
import app.sdk.init.RiskSdkConfig;

import risk.fingerprint.log.RiskFingerprintLog;

import java.util.HashMap;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class RemoteConfigFetcher {

    public interface ConfigCallback {
        void onConfig(RiskServiceRemoteConfig config);
    }

    /**
     * Accepts only URLs that OkHttp parses as http or https; any throwable thrown while parsing
     * counts as invalid instead of propagating.
     */
    public final boolean isValidUrl(String url) {
        try {
            return HttpUrl.parse(url) != null;
        } catch (Throwable ignored) {
            return false;
        }
    }

    public void fetch(RiskSdkConfig sdkConfig, ConfigCallback callback) {
        String url = sdkConfig.getTokenUrl();
        if (!isValidUrl(url)) {
            RiskFingerprintLog.error(String.format(
                    "发现了无效的风控开关地址!  Url=%s 反诈SDK开关接口协议 https://wiki.example/pages/viewpage.action?pageId=169959076"
                    , url));
            // A null config tells the caller the fetch was abandoned; no retry is scheduled here.
            callback.onConfig(null);
            return;
        }
        ScheduledExecutorService executor = sdkConfig.getScheduledExecutor();

        BaseRequest request = new BaseRequest();
        // Every retry re-enters fetch from the top, so each attempt rebuilds the request with the
        // atom model's current values.
        request.reqUrl = Trackers.getInstance().makeUrl(url, AtomManager.getInstance().getAtomModel().toNewMap());
        request.reqType = IKNetworkManager.REQ_TYPE.POST;
        request.buildType = IKNetworkManager.BUILD_TYPE.JSON;
        request.reqBody = new HashMap<>();
        request.reqBody.put("sdkver", "and_3.0.0");

        if (!UserAuthStatus.INSTANCE.hasAuthed()) {
            RiskLog.info("用户授权状态关闭，本次不拉取配置，将在30秒后重试");
            executor.schedule(() -> fetch(sdkConfig, callback), 30L, TimeUnit.SECONDS);
            return;
        }

        IKNetworkManager.getInstance().postAsyncHttp(request, new NetworkCallbackV2<RiskServiceRemoteConfig>() {
            @Override
            public void onFailure(final int errorCode, final String errorMessage, final Throwable throwable) {
                RiskLog.info(String.format(
                        "风控远程配置: 请求动态配置失败, 即将在 %s s后重试, ikbasenetwork error code is %s, error msg is %s",
                        10L, errorCode, errorMessage
                ));
                // While the endpoint keeps failing, the callback is never called and a new attempt
                // is scheduled every 10 seconds.
                executor.schedule(
                        () -> fetch(sdkConfig, callback),
                        10L,
                        TimeUnit.SECONDS
                );
            }

            @Override
            public void onSuccess(final String originResponse,
                                  final Headers response,
                                  final RiskServiceRemoteConfig config
            ) {
                RiskLog.info(String.format("风控远程配置: 动态配置拉取 %s , url=%s",
                        config.isSuccess() ? "成功" : "失败", request.reqUrl));
                // The config is delivered even when isSuccess() is false, so callers must check it
                // themselves.
                callback.onConfig(config);
            }
        });
    }

}
