/*
 * Carries an event name and its JSON payload, recycled through a pool that keeps up to ten
 * released instances; obtain allocates only when the pool is empty.
 */
package com.obronix.common.newconnection.api;

import androidx.core.util.Pools.SimplePool;
import androidx.core.util.Pools.Pool;

import org.json.JSONObject;

public class ConnMessage {
    public static final Pool<ConnMessage> pool = new SimplePool<>(10);
    public String event;
    public JSONObject data;

    public static ConnMessage obtain(String event, JSONObject data) {
        ConnMessage message = pool.acquire();
        if (message == null) {
            message = new ConnMessage();
        }
        message.event = event;
        message.data = data;
        return message;
    }

    /**
     * Clears both fields before pooling, and SimplePool throws if this instance is already in the
     * pool.
     */
    public void release() {
        event = null;
        data = null;
        pool.release(this);
    }
}
