// Stand-in for the RongCloud push SDK's Honor service base (the Honor client calls onNewToken /
// onMessageReceived on it).
package io.rong.push.platform.honor;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import app.push.core.ClientInfo;

public class HonorPushService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public void onMessageReceived(ClientInfo clientInfo) {
    }

    public void onNewToken(String token) {
    }
}
