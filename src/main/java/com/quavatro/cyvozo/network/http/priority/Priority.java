package com.quavatro.cyvozo.network.http.priority;

/**
 * The priority a request is queued with.
 */
public enum Priority {
    NORMAL
}
