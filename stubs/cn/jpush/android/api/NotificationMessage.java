// Stand-in for the JPush Android client's notification message.
package cn.jpush.android.api;

public class NotificationMessage {
    public String notificationExtras;
}
