/*
 * Holds one RiskSdk that owns the fingerprint, verification and whitewash components and guards
 * them with an initialized flag. init, or initWithDefaults, must run once before events are
 * reported. Until then reportEvent only logs an error.
 */
package app.sdk.init;

import android.app.Application;

import com.google.gson.JsonObject;
import com.wellara.ikrisk.devicefingerprint.RiskDeviceFingerprintComponent;
import com.wellara.ikrisk.status.UserAuthStatus;

import risk.component.RiskComponent;
import risk.verification.VerificationComponent;
import risk.whitewash.WhitewashComponent;

import java.util.concurrent.ScheduledExecutorService;

/**
 * 初始化、授权状态与事件上报
 */
public class RiskSdk {

    /**
     * Built eagerly when the class loads, so its three components exist before any init call.
     */
    public static final RiskSdk instance = new RiskSdk();

    public static RiskSdk getInstance() {
        return instance;
    }

    public final RiskDeviceFingerprintComponent fingerprintComponent = new RiskDeviceFingerprintComponent();

    public final VerificationComponent verificationComponent = new VerificationComponent();

    public final WhitewashComponent whitewashComponent = new WhitewashComponent();

    /**
     * Set by init and never cleared, so a second init is always refused.
     */
    public boolean initialized = false;

    public void setAuthStatus(boolean auth) {
        UserAuthStatus.INSTANCE.setAuth(auth);
    }

    public JsonObject getFingerprintJson() {
        return this.fingerprintComponent.buildFingerprintJson();
    }

    /**
     * Before init the event is logged as an error and dropped, not queued.
     */
    public void reportEvent(String event) {
        if (!this.isInitialized()) {
            RiskLog.error("IKRisk尚未初始化, 请先初始化");
            return;
        }
        fingerprintComponent.trackEvent(event);
    }

    public final boolean isInitialized() {
        return initialized;
    }

    /**
     * Each config getter hands the anonymous config itself to RiskSdkDefaults, which supplies the
     * application, token URL, scheduler and debug flag.
     */
    public void initWithDefaults() {
        this.init(new RiskSdkConfig() {
            @Override
            public Application getApplication() {
                return RiskSdkDefaults.getApplication(this);
            }

            @Override
            public String getTokenUrl() {
                return RiskSdkDefaults.getTokenUrl(this);
            }

            @Override
            public ScheduledExecutorService getScheduledExecutor() {
                return RiskSdkDefaults.createScheduler(this);
            }

            @Override
            public boolean isDebuggable() {
                return RiskSdkDefaults.isDebuggable(this);
            }
        });
    }

    public void init(RiskSdkConfig config) {
        if (this.isInitialized()) {
            RiskLog.warn("不支持重复初始化");
            return;
        }

        // The flag is set before the components are initialised, so even a failed first attempt
        // blocks retries.
        this.initialized = true;

        // Initialising marks the user as authorised before the components start.
        this.setAuthStatus(true);

        RiskComponent.initComponents(
                config,
                this.verificationComponent,

                this.whitewashComponent,
                this.fingerprintComponent);
    }
}
