// Stand-in for the Tencent Cloud Chat push Flutter plugin's Application (vendor SDK, not on Maven Central).
// The app's Application extends it; it adds nothing here.
package com.tencent.chat.flutter.push.tencent_cloud_chat_push.application;

import android.app.Application;

public class TencentCloudChatPushApplication extends Application {
}
