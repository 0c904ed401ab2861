/*
 * Holds the latest TimeConfig in a volatile field, so a value stored by update on one thread is
 * visible to get on any other; get returns null until the first update.
 */
package com.quavatro.cyvozo.timeconfig.core.content;

import com.quavatro.cyvozo.timeconfig.core.model.TimeConfig;

/**
 * desc   : TimeConfig内容管理类
 */
public class AHTimeConfigContent {

    public volatile TimeConfig mCache;

    public AHTimeConfigContent() {
    }

    public TimeConfig get() {
        return mCache;
    }

    public void update(TimeConfig item) {
        this.mCache = item;
    }

}
