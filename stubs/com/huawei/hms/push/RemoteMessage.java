// Stand-in for HMS Push Kit's com.huawei.hms.push.RemoteMessage: a data message as the HMS service
// hands it over. Whoever plays the vendor (a test, the start console) makes it with its data.
package com.huawei.hms.push;

public class RemoteMessage {
    private final String data;

    public RemoteMessage(String data) {
        this.data = data;
    }

    public String getData() {
        return data;
    }
}
