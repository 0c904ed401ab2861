package risk.verification;

import android.app.Application;

import com.wellara.ikrisk.devicefingerprint.model.RiskServiceRemoteConfig;

import app.sdk.init.verification.api.VerifierConfig;

/**
 * 人机验证插件: VerificationComponent parses its config from the remote switch config, then
 * initialises it once.
 */
public interface Verifier<C extends VerifierConfig> {

    String getName();

    boolean isInit();

    /**
     * @return the plug-in's config, or null when the remote config has none for it
     */
    C parseConfig(RiskServiceRemoteConfig remoteConfig);

    void init(Application application, C config);
}
