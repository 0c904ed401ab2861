/*
 * Fans out push messages to registered PushMessageListener observers through java.util.Observable.
 */
package else_.import_.do_.observer;

import java.util.Observable;

import org.json.JSONObject;

public class PushEventBus {

    public final static PushEventBus instance = new PushEventBus();
    public final PushEventObservable observable = new PushEventObservable();

    public static PushEventBus getInstance() {
        return instance;
    }

    public void addListener(final PushMessageListener listener) {
        this.observable.addObserver(listener);
    }

    public final void dispatch(JSONObject message) {
        // notifyObservers does nothing unless the changed flag is set, so the flag is set before
        // every message. Notifying clears it again.
        this.observable.setChanged();
        this.observable.notifyObservers(message);
    }

    /**
     * Makes the protected setChanged public so that dispatch can call it.
     */
    public static class PushEventObservable extends Observable {

        @Override
        synchronized public void setChanged() {
            super.setChanged();
        }
    }
}
