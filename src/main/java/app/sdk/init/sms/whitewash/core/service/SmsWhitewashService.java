package app.sdk.init.sms.whitewash.core.service;

import android.app.Application;

import com.wellara.ikrisk.whitewashing.config.UiTheme;

import app.sdk.init.whitewash.api.WhitewashService;

/**
 * 短信洗白服务: keeps the UI theme its dialog is drawn with and the application it runs in.
 */
public class SmsWhitewashService implements WhitewashService {

    public final UiTheme uiTheme;

    public Application application;

    public SmsWhitewashService(UiTheme uiTheme) {
        this.uiTheme = uiTheme;
    }

    @Override
    public String getName() {
        return "SmsWhitewashService";
    }

    @Override
    public boolean isInit() {
        return application != null;
    }

    @Override
    public void init(Application application) {
        this.application = application;
    }
}
