package app.sdk.init.whitewash.api;

import android.app.Application;

/**
 * 洗白服务: WhitewashComponent initialises each one once, with the application.
 */
public interface WhitewashService {

    String getName();

    boolean isInit();

    void init(Application application);
}
