// Stand-in for the RongCloud push SDK's HMS service base (HMS calls onNewToken / onMessageReceived
// on it). The real base also reports to RongCloud; the app's subclass does that itself.
package io.rong.push.platform.hms;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.huawei.hms.push.RemoteMessage;

public class HMSPushService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    public void onNewToken(String token) {
    }
}
