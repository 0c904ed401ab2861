/*
 * Forwards typed events, with an optional description and item list, to a native post method
 * through one shared instance. Before posting, the item list is filtered in place.
 */
package org.cocos2dx.lib;

import android.graphics.Bitmap;

import java.util.Iterator;
import java.util.List;

import app.spine.event.SpineEventData;

public class SpineEventManager {
    public static final SpineEventManager INSTANCE = new SpineEventManager();

    public static SpineEventManager getInstance() {
        return INSTANCE;
    }

    public void send(int type) {
        send(type, null);
    }

    public void send(int type, String desc) {
        sendWithItems(type,desc, null);
    }

    public void sendWithItems(int type, String desc, List<SpineEventData> items) {
        retainBitmapItems(items);
        post(type, desc, items);
    }

    public final void retainBitmapItems(List<SpineEventData> items) {
        // Null or empty lists pass through unchanged.
        if (items == null || items.size() == 0) return;
        // Removes null items and items whose data is not a Bitmap from the caller's own list. For
        // example, a list of bitmap, null and string items becomes a list of just the bitmap item.
        for (Iterator it = items.iterator(); it.hasNext(); ) {
            SpineEventData item = (SpineEventData) it.next();
            if (item == null || !(item.data instanceof Bitmap)) {
                it.remove();
            }
        }
    }

    public final native void post(int type, String desc, List<SpineEventData> items);
}
