/*
 * Tracks an application's activities and whether any of them is visible, by hooking the
 * application's lifecycle callbacks. register must run first, because it creates the list that the
 * callbacks fill and that finishAll drains. The anonymous callback counts started activities, and
 * that count drives the shared foreground flag. One shared instance is exposed through a static
 * field and getInstance.
 */
package app.lifecycle;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.LinkedList;

public class ActivityTracker {
    public static final ActivityTracker instance = new ActivityTracker();

    /**
     * Newest activity comes first; the list is null until register runs, so finishAll does nothing
     * before then.
     */
    public LinkedList<Activity> activities = null;
    public boolean foreground = false;

    public static ActivityTracker getInstance() {
        return instance;
    }

    public boolean isForeground() {
        return foreground;
    }

    public void finishAll() {
        if (activities != null) {
            for (final Activity activity : activities) {
                activity.finish();
            }
            activities.clear();
        }
    }

    public void register(Application application) {
        activities = new LinkedList<>();
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            // Counts activities started but not yet stopped; foreground changes only when this
            // goes from 0 to 1 or from 1 to 0.
            public int startedCount = 0;
            public boolean changingConfig = false;

            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                activities.addFirst(activity);
                // Caps the list at 100 entries by dropping the oldest one.
                if (activities.size() > 100) activities.removeLast();
            }

            @Override
            public void onActivityStarted(Activity activity) {
                if (++startedCount == 1 && !changingConfig) {
                    foreground = true;
                }
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {

            }

            @Override
            public void onActivityStopped(Activity activity) {
                // Example: on rotation the old instance stops with this true, so the count reaches
                // 0 but foreground stays true; the new instance then starts while the flag is
                // still set and leaves foreground alone.
                changingConfig = activity.isChangingConfigurations();
                if (--startedCount == 0 && !changingConfig) {
                    foreground = false;
                }
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                activities.remove(activity);
            }
        });
    }
}
