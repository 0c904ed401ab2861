/*
 * Instantiates AppLifecycleListener components, either named in a JSON asset or passed as a list,
 * and calls their app-create hooks. It then turns activity lifecycle events into first-activity,
 * foreground and background notifications. The asset overload parses class names and delegates to
 * the list overload, which appends to mComponents and registers one lifecycle callback. The
 * callback reads mComponents, firstActivityCreate and mForegroundCount, which this singleton
 * shares across all installs. Each non-empty list install registers another callback, so after two
 * installs every listener receives each event twice.
 */
package com.talrivan.cupid.utils;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.quavatro.cyvozo.logger.IKLog;

import app.sdk.lifecycle.callback.AppLifecycleListener;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class IKComponentInstaller {

    /**
     * Listeners are notified in install order.
     */
    public List<AppLifecycleListener> mComponents = new ArrayList<>();
    /**
     * Set on the first onActivityCreated and never reset.
     */
    public boolean firstActivityCreate = false;
    /**
     * Counts activities started but not yet stopped.
     */
    public int mForegroundCount = 0;

    public static final String TAG = "IKComponentInstaller";

    /**
     * The holder class is initialised on the first getInstance call, which creates the instance
     * lazily and once.
     */
    public static class SingletonHolder {
        public static final IKComponentInstaller sIKComponentInstaller = new IKComponentInstaller();
    }

    private IKComponentInstaller() { }

    public static IKComponentInstaller getInstance() {
        return SingletonHolder.sIKComponentInstaller;
    }

    public void install(Context context, String filePath){
        IKLog.i(TAG, "install: ");
        try (InputStream in = context.getAssets().open(filePath)){
            BufferedReader reader = new BufferedReader(new InputStreamReader(in,
                    StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            String line;
            // Lines are joined without separators, which JSON accepts since newlines are only
            // whitespace there.
            while((line = reader.readLine()) != null){
                sb.append(line);
            }

            // Expects an array of objects, each with a "clazz" field holding a fully qualified
            // class name, e.g. [{"clazz":"a.b.C"}].
            JSONArray jsonArray = new JSONArray(sb.toString());

            List<AppLifecycleListener> list = new ArrayList<>();
            for(int i = 0; i < jsonArray.length(); i ++){
                Class cls = Class.forName(jsonArray.getJSONObject(i).getString("clazz"));
                // Each class needs an accessible no-argument constructor. The whole list is built
                // before installing, so one bad entry installs none.
                list.add((AppLifecycleListener) cls.newInstance());
            }
            install(context, list);
        }catch(IOException | ClassNotFoundException | IllegalAccessException | InstantiationException | JSONException e){
            IKLog.e(TAG, "install: exception,", Log.getStackTraceString(e));
        }
    }

    public void install(Context context, List<AppLifecycleListener> components){
        // Null or empty input returns before any callback is registered.
        if(components == null || components.isEmpty()){
            return;
        }

        IKLog.i(TAG, "install: start install component");

        Application application = (Application) context.getApplicationContext();

        for(AppLifecycleListener component : components){
            // Both hooks run back to back for one component before the next one starts.
            component.beforeAppCreate(application);
            component.afterAppCreate(application);
            mComponents.add(component);
        }

        addMonitor(application);
    }

    private void addMonitor(Application application){
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                IKLog.i(TAG, "onActivityCreated: ");
                // The flag makes onFirstActivityCreate fire once per process for the components
                // present at that moment.
                if(!firstActivityCreate){
                    firstActivityCreate = true;
                    for(AppLifecycleListener listener : mComponents){
                        listener.onFirstActivityCreate();
                    }
                }
            }

            @Override
            public void onActivityStarted(Activity activity) {
                IKLog.i(TAG, "onActivityStarted: ");
                // Only the 0-to-1 transition fires. For example, A starts (0 to 1, foreground), B
                // starts (1 to 2), A stops (2 to 1), and B stops (1 to 0, background).
                if(mForegroundCount <= 0){
                    for(AppLifecycleListener listener : mComponents){
                        listener.onAppForeground();
                    }
                }
                mForegroundCount++;
            }

            @Override
            public void onActivityResumed(Activity activity) {
                IKLog.i(TAG, "onActivityResumed: ");
            }

            @Override
            public void onActivityPaused(Activity activity) {
                IKLog.i(TAG, "onActivityPaused: ");
            }

            @Override
            public void onActivityStopped(Activity activity) {
                IKLog.i(TAG, "onActivityStopped: ");
                // The count is decremented before the check, so the background event fires when
                // the last started activity stops.
                mForegroundCount --;
                if(mForegroundCount <= 0){
                    for(AppLifecycleListener listener : mComponents){
                        listener.onAppBackground();
                    }
                }
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
                IKLog.i(TAG, "onActivitySaveInstanceState: ");
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                IKLog.i(TAG, "onActivityDestroyed: ");
            }
        });
    }

}
