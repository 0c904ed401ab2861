/*
 * Stores the list of connection endpoints in a private SharedPreferences file and keeps an
 * in-memory copy. The static getHosts and saveHosts both go through one HostListStore. Saving
 * writes the list as one ';'-separated string. Loading parses that string back into Endpoint
 * objects and then serves the cached list on later calls.
 */
package app.sdk.connection;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import app.import_.connection.ConnectionFacade;
import app.net.endpoint.Endpoint;
import app.codec.util.LogFacade;

import java.util.ArrayList;
import java.util.List;

public class ConnectionHostManager {

    private static final String TAG = "IpManager";

    /**
     * Created when the class is first used; the constructor calls getSharedPreferences on whatever
     * ConnectionFacade.getAppContext() returns at that moment.
     */
    public static final HostListStore hostStore = new HostListStore(ConnectionFacade.getAppContext(), "Connection");


    public static List<Endpoint> getHosts() {
        List<Endpoint> hosts = hostStore.loadHosts();
        // A null or empty result is logged but still returned, so callers must handle both.
        if (hosts == null || hosts.size() < 1) {
            LogFacade.warn(TAG, "用户链接地址为空，重新请求地址");
        }
        return hosts;
    }

    public static void saveHosts(List<Endpoint> hosts) {
        // Null or empty lists are ignored, so stored hosts cannot be cleared through this method.
        if (hosts == null || hosts.size() < 1) {
            return;
        }
        LogFacade.debug(TAG, "更新 host: " + hosts.toString());
        hostStore.saveHosts(hosts);
    }

    public static class HostListStore {
        public final SharedPreferences prefs;

        public String key;

        public List<Endpoint> cachedHosts;

        public HostListStore(Context ctx, String key) {
            this.prefs = ctx.getSharedPreferences("connection", Context.MODE_PRIVATE);
            this.key = key;
        }

        public List<Endpoint> loadHosts() {
            synchronized (this) {
                if (cachedHosts != null) {
                    return cachedHosts;
                }
            }
            // Example: "a:80;b;;c:90" splits into four entries; "b" has no port and "" is empty,
            // so the result is [a:80, c:90]. An empty stored value yields null rather than an
            // empty list, and nothing is cached. A non-numeric port makes Integer.parseInt throw
            // NumberFormatException.
            String str = prefs.getString(key, "");
            // stored as "host:port;host:port;..."
            String[] addresses = str.split(";");
            List<Endpoint> newHosts = null;
            for (String ip : addresses) {
                if (TextUtils.isEmpty(ip)) {
                    continue;
                }
                String[] hostPort = ip.split(":");
                if (hostPort.length == 2) {
                    if (newHosts == null) {
                        newHosts = new ArrayList<>();
                    }
                    int port = Integer.parseInt(hostPort[1]);
                    newHosts.add(new Endpoint(hostPort[0], port));
                }
            }
            synchronized (this) {
                if (newHosts != null && newHosts.size() > 0) {
                    cachedHosts = newHosts;
                }
            }
            return newHosts;
        }

        public void saveHosts(List<Endpoint> hosts) {
            StringBuilder val = new StringBuilder();
            for (Endpoint e : hosts) {
                val.append(e.toString());
                val.append(";");
            }
            String newValue = val.toString();
            String oldValue = prefs.getString(key, "");
            // Each entry is an Endpoint's toString plus ';'. When that string is unchanged, the
            // method returns before cachedHosts is updated.
            if (oldValue.equals(newValue)) {
                return;
            }
            prefs.edit().putString(key, newValue).apply();
            synchronized (this) {
                cachedHosts = hosts;
            }
        }
    }
}
