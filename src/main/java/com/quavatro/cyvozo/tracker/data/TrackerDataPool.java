/*
 * Lends out reusable TrackerData objects from one shared synchronized pool holding up to 40;
 * acquire builds new ones when it is empty, and release resets each one before pooling it.
 */
package com.quavatro.cyvozo.tracker.data;

import com.quavatro.cyvozo.tracker.model.TrackerData;

import androidx.core.util.Pools.SynchronizedPool;

/**
 * 埋点数据池, 保存着若干个埋点数据TrackerData, 当需要的时候，可以通过池得到一个实例，未用时可以回收入池中，如此，可节省创建/销毁的耗时
 * @see TrackerData
 * @see #acquire()
 * @see #release(TrackerData)
 * @see SynchronizedPool
 */
public class TrackerDataPool extends SynchronizedPool<TrackerData> {
    
    public TrackerDataPool(int maxPoolSize) {
        super(maxPoolSize);
    }

    public final static TrackerDataPool sInstance = new TrackerDataPool(40);

    public static TrackerDataPool getInstance() {
        return sInstance;
    }

    /**
     * 从池中获取TrackerData
     * @return 返回TrackerData，永不为空
     */
    @Override
    public TrackerData acquire() {
        TrackerData data = super.acquire();
        // The parent gives null when the pool is empty; the new object joins the pool only once
        // released.
        return data == null ? new TrackerData() : data;
    }

    /**
     * 释放TrackerData到池中, 释放前要重置数据
     * @param data 待释放对象，可为空
     * @return 重置数据发生异常会返回false
     */
    @Override
    public boolean release(TrackerData data) {
        try {
            // A null argument or a failing reset ends in the catch, so nothing is pooled and false
            // is returned.
            data.reset();
            return super.release(data);
        } catch (Exception ignore) {
        }
        return false;
    }
}
