/*
 * Sends one Bundle to a bound service as a Message, then unbinds, so each binding delivers once.
 * Callers set data and context before binding, because onServiceConnected reads both.
 */
package app.push.core;

import android.content.ComponentName;
import android.content.Context;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;

public class MessengerConnection implements ServiceConnection {
    public Messenger messenger;
    public Bundle data;
    public Context context;

    @Override
    public void onServiceConnected(ComponentName className, IBinder service) {
        messenger = new Messenger(service);
        Message message = Message.obtain();
        message.setData(data);

        try {
            messenger.send(message);
        } catch (final Exception e) {
            final String error = "message sending failed. " + e.getMessage();
        }

        // One-shot delivery: unbind right after sending.
        try {
            // Passing this same connection releases the binding it was created with; any failure
            // here is ignored.
            context.unbindService(this);
        } catch (Exception e) {}
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        // Drops all references when the service goes away.
        messenger = null;
        data = null;
        context = null;
    }
}
