package com.obronix.common.baselibcomponent.util;

/** A lazily created, shared instance: create() runs once, on the first get(). */
public abstract class Singleton<T> {
    private T mInstance;

    public abstract T create();

    public final synchronized T get() {
        if (mInstance == null) {
            mInstance = create();
        }
        return mInstance;
    }
}
