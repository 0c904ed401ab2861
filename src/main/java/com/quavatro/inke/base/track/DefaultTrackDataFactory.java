/*
 * Builds TrackData records for objects annotated with @Track, taking instances from the shared
 * pool and filling them from session state, the annotation and four injected suppliers, then
 * returns them to the pool on recycle. A process-wide sequence counter numbers records per user id
 * and is shared by every factory instance.
 */
package com.quavatro.inke.base.track;

import com.google.common.base.Supplier;
import com.quavatro.cyvozo.tracker.model.LogType;
import com.quavatro.cyvozo.tracker.utils.SessionManager;

import rx.functions.Func1;

public class DefaultTrackDataFactory implements TrackDataFactory {
	public final Func1<TrackData, String> chkSupplier;
	public final Supplier<String> logIsSupplier;
	public final Supplier<String> pathSupplier;
	public final Supplier<Integer> userIdSupplier;
	/** 上一个 uid */
	public static int lastUid = 0;
	/** uid 对应的 seq */
	public static int seqGenerator;

	public DefaultTrackDataFactory(Supplier<String> pathSupplier, Supplier<Integer> userIdSupplier, Supplier<String> logIsSupplier,
								   Func1<TrackData, String> chkSupplier) {
		this.pathSupplier = pathSupplier;
		this.userIdSupplier = userIdSupplier;
		this.logIsSupplier = logIsSupplier;
		this.chkSupplier = chkSupplier;
	}

	/**
	 * Synchronized because lastUid and seqGenerator are static and shared. A new uid restarts at
	 * 1, a repeated uid increments, and a sum that wraps past Integer.MAX_VALUE restarts at 1.
	 * Example: uid 5 gives 1, uid 5 again gives 2, then uid 7 gives 1.
	 */
	public static synchronized int getSeq(int uid) {
		if (uid != lastUid) {
			seqGenerator = 1;
			lastUid = uid;
		} else {
			seqGenerator = (seqGenerator + 1) > 0 ? (seqGenerator + 1) : 1;
		}
		return seqGenerator;
	}

	/** 封装一下原始的track数据 */
	@Override
	public TrackData createTrackData(Object logItem) {
		// Rejecting unannotated objects up front guarantees that the Track annotation read below
		// is present.
		if (!logItem.getClass().isAnnotationPresent(Track.class)) {
			throw new IllegalArgumentException("对象没有标注@Track, 不能作为埋点发送");
		}
		TrackData track = TrackDataPool.obtainTrackData(); // 从对象池中拿出
		track.info = logItem;
		track.session = SessionManager.getSessionId();
		track.when = String.valueOf(System.currentTimeMillis());
		track.mod = SessionManager.isUIShowing() ? "1" : "0";
		Track trackAnno = Util.getAnnotation(logItem, Track.class);
		track.eventId = trackAnno.md_eid();
		track.type = LogType.getName(trackAnno.md_etype());
		track.logId = logIsSupplier.get();
		track.path = trackAnno.isCarryPathInfo() ? pathSupplier.get() : "";
		Integer userId = userIdSupplier.get();
		track.userId = String.valueOf(userId).intern();
		track.seq = String.valueOf(getSeq(userId));
		// The checksum is computed last because chkSupplier receives the whole track and must see
		// every other field already set.
		track.chk = chkSupplier.call(track);
		return track;
	}

	public Func1<TrackData, String> getChkSupplier() {
		return chkSupplier;
	}

	public Supplier<String> getLogIsSupplier() {
		return logIsSupplier;
	}

	public Supplier<String> getPathSupplier() {
		return pathSupplier;
	}

	public Supplier<Integer> getUserIdSupplier() {
		return userIdSupplier;
	}

	@Override
	public void recycleTrackData(TrackData track) {
		track.recycle();
		TrackDataPool.release(track);
	}
}
