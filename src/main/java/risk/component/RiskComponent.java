/*
 * Defines the base type for risk components and a static entry point that fetches the remote
 * switch config once, then initializes each given component with it, in argument order. If the
 * fetch reports null, no component is initialized.
 */
package risk.component;

import com.wellara.ikrisk.devicefingerprint.model.RiskServiceRemoteConfig;

import app.sdk.init.RiskLog;
import app.sdk.init.RiskSdkConfig;

import risk.component.config.RemoteConfigFetcher;

public abstract class RiskComponent {

    public abstract String getName();

    public abstract void init(RiskServiceRemoteConfig config, RiskSdkConfig sdkConfig);

    public static void initComponents(
            RiskSdkConfig sdkConfig,
            RiskComponent... components
    ) {
        RemoteConfigFetcher fetcher = new RemoteConfigFetcher();
        fetcher.fetch(sdkConfig, config -> {
            if (config == null) {
                RiskLog.error("风控动态开关请求失败, 无法加载任何组件!!");
                return;
            }

            for (RiskComponent component : components) {
                // Null entries in the varargs array are skipped, so one missing component does not
                // stop the others.
                if (component == null) {
                    continue;
                }
                RiskLog.info("初始化: " + component.getName() + "组件 ...");
                component.init(config, sdkConfig);
            }
        });
    }
}
