package bootstrap.core;

import android.app.Application;
import android.util.Log;

import com.quavatro.cyvozo.logger.IKLog;

import app.sdk.lifecycle.callback.AppLifecycleListener;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;

/**
 * The attach stage of the app's components. The components named in the asset
 * {@link #COMPONENTS_ASSET} ({@code [{"clazz": "<class name>"}, ...]}) are created when the application attaches,
 * ordered by priority (highest first) and attached to the base context; the launcher installs the
 * same instances after privacy consent.
 */
public class AppBootstrap {
    public static final String TAG = "AppBootstrap";
    public static final String COMPONENTS_ASSET = "components.json";

    private static List<AppLifecycleListener> sComponents;

    public static void attach(Application application) {
        List<AppLifecycleListener> components = new ArrayList<>();
        try (InputStream in = application.getAssets().open(COMPONENTS_ASSET)) {
            BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                sb.append(line);
            }
            JSONArray jsonArray = new JSONArray(sb.toString());
            for (int i = 0; i < jsonArray.length(); i++) {
                String clazz = jsonArray.getJSONObject(i).getString("clazz");
                try {
                    components.add((AppLifecycleListener) Class.forName(clazz).newInstance());
                } catch (Exception e) {
                    IKLog.e(TAG, "attach: cannot create " + clazz + ", " + Log.getStackTraceString(e));
                }
            }
        } catch (Exception e) {
            IKLog.e(TAG, "attach: cannot read " + COMPONENTS_ASSET + ", " + Log.getStackTraceString(e));
        }
        Collections.sort(components, (a, b) -> b.getPriority() - a.getPriority());
        for (AppLifecycleListener component : components) {
            component.attachBaseContext(application);
        }
        sComponents = components;
    }

    /**
     * The attached components in priority order; empty before {@link #attach(Application)}.
     */
    public static List<AppLifecycleListener> getComponents() {
        return sComponents == null ? Collections.emptyList() : sComponents;
    }
}
