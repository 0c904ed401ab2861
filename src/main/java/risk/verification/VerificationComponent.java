/*
 * Risk component that discovers verifier plugins through its registry and initializes each one
 * that is not yet initialized. Each verifier parses its own VerifierConfig from the remote risk
 * config. A verifier whose parsed config is null is logged and skipped; the others receive the
 * application and their config.
 */
package risk.verification;

import android.app.Application;

import com.wellara.ikrisk.devicefingerprint.model.RiskServiceRemoteConfig;

import app.sdk.init.RiskSdkConfig;

import risk.component.RiskComponent;
import risk.verification.Verifier;
import app.sdk.init.verification.api.VerifierConfig;
import risk.verification.log.VerificationLog;
import risk.verification.registry.VerifierRegistry;

/** @noinspection rawtypes, unchecked */
public class VerificationComponent extends RiskComponent {

    public final VerifierRegistry registry = new VerifierRegistry();

    @Override
    public String getName() {
        return "RiskVerificationComponent";
    }

    @Override
    public void init(RiskServiceRemoteConfig config, RiskSdkConfig sdkConfig) {
        Application application = sdkConfig.getApplication();
        // Loading adds to the registry's map, and getVerifiers returns a copy, so the loop below
        // runs over a snapshot of that map.
        registry.loadVerifiers(application);
        for (Verifier verifier : registry.getVerifiers().values()) {
            if (verifier == null) {
                continue;
            }
            // Already-initialized verifiers are skipped, so calling init again does not initialize
            // them a second time.
            if (verifier.isInit()) {
                VerificationLog.info(String.format("%s 插件已初始化, 无需重复初始化", verifier.getName()));
                continue;
            }

            VerificationLog.info(String.format("正在初始化 %s 插件", verifier.getName()));
            // 获取外部Verifier渠道对应的VerifierConfig并进行初始化
            VerifierConfig verifierConfig = verifier.parseConfig(config);
            if (verifierConfig == null) {
                VerificationLog.error(String.format("%s 插件初始化失败, 无法解析verifierConfig", verifier.getName()));
                continue;
            }
            verifier.init(application, verifierConfig);
        }
    }
}
