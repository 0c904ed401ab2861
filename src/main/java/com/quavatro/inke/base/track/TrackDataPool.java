/*
 * Recycles TrackData instances through a thread-safe pool of at most 100 objects. It counts how
 * often acquire finds a pooled instance (hits) versus having to allocate a new one (misses).
 */
package com.quavatro.inke.base.track;

import java.util.concurrent.atomic.AtomicInteger;

import androidx.core.util.Pools;
import androidx.core.util.Pools.Pool;

public class TrackDataPool {

	public static final AtomicInteger hitCount = new AtomicInteger(0);
	public static final AtomicInteger missCount = new AtomicInteger(0);

	public static final int MAX_POOL_SIZE = 100;

	/**
	 * TrackData 的对象池
	 */
	public static final Pool<TrackData> trackDataPool = new Pools.SynchronizedPool<>(MAX_POOL_SIZE);

	public static TrackData obtainTrackData() {
		TrackData obtain = trackDataPool.acquire();
		if (obtain == null) {
			missCount.incrementAndGet();
			obtain = new TrackData();
		} else {
			hitCount.incrementAndGet();
		}
		return obtain;
	}

	/**
	 * Null is ignored, and releasing into a full pool leaves the object outside the pool.
	 */
	public static void release(TrackData trackData) {
		if (trackData != null) {
			trackDataPool.release(trackData);
		}
	}
}
