// Stand-in for the RongCloud push SDK's notification message, carried as an intent extra.
package io.rong.push.notification;

import java.io.Serializable;

public class PushNotificationMessage implements Serializable {
    private String pushData;

    public String getPushData() {
        return pushData;
    }

    public void setPushData(String pushData) {
        this.pushData = pushData;
    }
}
