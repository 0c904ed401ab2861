/*
 * Lazily creates one shared holder for a private SharedPreferences file and its editor, set up on
 * the first getInstance call.
 */
package app.net.util;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferenceStore2 {

    public static Context appContext;

    public static SharedPreferences preferences;

    public static SharedPreferences.Editor editor;

    public volatile static PreferenceStore2 instance;

    public static PreferenceStore2 getInstance(Context context) {
        if (instance == null) {
            synchronized (PreferenceStore2.class) {
                // Double-checked locking; only the first caller's context is kept, and later
                // contexts are ignored.
                if (instance == null) {
                    appContext = context;
                    instance = new PreferenceStore2();
                    preferences = context.getSharedPreferences("shanyan_share_data", Context.MODE_PRIVATE);
                    editor = preferences.edit();
                }
            }
        }
        return instance;
    }

    public SharedPreferences getPreferences() {
        // Falls back to a fresh lookup while preferences is still null, since instance is
        // published before that field is set.
        return preferences == null ? appContext.getSharedPreferences("shanyan_share_data", Context.MODE_PRIVATE) : preferences;
    }

    public SharedPreferences.Editor getEditor() {
        return editor == null ? preferences.edit() : editor;
    }

}
