/*
 * Tracks whether the app has any started activity and tells registered listeners, through one
 * shared instance. init registers activity callbacks on the application once. Those callbacks keep
 * a started-activity count, flip inBackground when the count leaves or returns to zero, and call
 * notifyListeners after every start and stop. The latest created, started or resumed activity is
 * kept behind a weak reference.
 */
package app.lifecycle2;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.lang.ref.WeakReference;
import java.util.concurrent.CopyOnWriteArraySet;

public class AppLifecycleTracker {
    /**
     * Static, so it is shared by every instance; it counts activities between onActivityStarted
     * and onActivityStopped.
     */
    public static int startedCount = 0 ;

    public Application application;

    public volatile WeakReference<Activity> currentActivity;

    // 没有已启动的 Activity 时为 true
    public boolean inBackground = true;

    public final CopyOnWriteArraySet<LifecycleListener> listeners =
            new CopyOnWriteArraySet<>();

    public static final AppLifecycleTracker instance = new AppLifecycleTracker();
    public static AppLifecycleTracker getInstance() {
        return instance;
    }

    /**
     * The new listener is told the current state at once, rather than waiting for the next
     * activity start or stop.
     */
    public void addListener(LifecycleListener listener) {
        if (listener != null) {
            listeners.add(listener);
            if(isInBackground()){
                listener.onBackground();
            }else {
                listener.onForeground();
            }
        }
    }

    public void removeListener(LifecycleListener listener) {
        listeners.remove(listener);
    }

    public final Application.ActivityLifecycleCallbacks createActivityCallbacks() {
        return new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                currentActivity = new WeakReference<>(activity);
            }
            @Override
            public void onActivityStarted(Activity activity) {
                currentActivity = new WeakReference<>(activity);

                if (startedCount <= 0) {
                    inBackground = false;
                }

                startedCount++;
                // Listeners hear of every start, not only transitions: starting A then B takes the
                // count from 0 to 1 to 2 and sends onForeground twice.
                notifyListeners();
            }
            @Override
            public void onActivityResumed(Activity activity) {
                currentActivity = new WeakReference<>(activity);
            }
            @Override
            public void onActivityPaused(Activity activity) {
            }
            @Override
            public void onActivityStopped(Activity activity) {

                // With A and B started, stopping A leaves the count at 1, so listeners get
                // onForeground again; stopping B reaches 0 and sends onBackground.
                startedCount--;
                if (startedCount <= 0) {
                    inBackground = true;
                }

                notifyListeners();
            }
            @Override
            public void onActivitySaveInstanceState(
                    Activity activity,
                    Bundle outState
            ) {
            }
            @Override
            public void onActivityDestroyed(Activity activity) {

            }
        };
    }

    public final void notifyListeners() {
        for (LifecycleListener listener : listeners) {
            if (listener != null) {
                if (isInBackground()) {
                    listener.onBackground();
                } else {
                    listener.onForeground();
                }
            }
        }
    }

    public void init(Application app) {
        // Once an application is stored, later calls return here, so the callbacks are registered
        // only once.
        if (application != null) {
            return;
        }
        // A null argument falls back to reflection; if that also yields null, application stays
        // unset and a later call can try again.
        Application target = app != null ? app : getCurrentApplication();
        if (target == null) {
            return;
        }
        this.application = target;
        target.registerActivityLifecycleCallbacks(
                createActivityCallbacks()
        );
    }

    public boolean isInBackground() {
        return inBackground;
    }

    /**
     * Calls the static ActivityThread.currentApplication method by reflection and returns null if
     * any step throws.
     */
    public final Application getCurrentApplication() {
        try {
            Class<?> clazz =
                    Class.forName("android.app.ActivityThread");
            return (Application) clazz
                    .getMethod("currentApplication")
                    .invoke(null);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
