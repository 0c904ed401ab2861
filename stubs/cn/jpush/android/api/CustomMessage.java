// Stand-in for the JPush Android client's custom (pass-through) message.
package cn.jpush.android.api;

public class CustomMessage {
    public String message;
    public String extra;
}
