/*
 * Risk component that loads whitewash service plugins through its registry and initializes each
 * service that reports it is not yet initialized. Each service receives only the application; the
 * remote config argument is not used here.
 */
package risk.whitewash;

import android.app.Application;

import com.wellara.ikrisk.devicefingerprint.model.RiskServiceRemoteConfig;
import com.quavatro.cyvozo.logger.IKLog;

import app.sdk.init.RiskSdkConfig;

import risk.component.RiskComponent;
import app.sdk.init.whitewash.api.WhitewashService;
import risk.whitewash.registry.WhitewashRegistry;

/**
 * @noinspection rawtypes
 */
public class WhitewashComponent extends RiskComponent {

    public final WhitewashRegistry registry = new WhitewashRegistry();

    @Override
    public String getName() {
        return "RiskWhiteWashComponent";
    }

    @Override
    public void init(RiskServiceRemoteConfig config, RiskSdkConfig sdkConfig) {
        Application application = sdkConfig.getApplication();
        registry.loadServices(application);
        // Iterates a copy of the registry map. Null entries and already-initialized services are
        // skipped, so a repeated init leaves them untouched.
        for (WhitewashService service : registry.getServices().values()) {
            if (service == null) {
                continue;
            }
            if (service.isInit()) {
                IKLog.i("RiskWhiteWashComponent", String.format("%s 插件已初始化，无需重复初始化", service.getName()));
                continue;
            }

            IKLog.i("RiskWhiteWashComponent", String.format("正在初始化 %s 插件", service.getName()));
            service.init(application);
        }
    }
}
