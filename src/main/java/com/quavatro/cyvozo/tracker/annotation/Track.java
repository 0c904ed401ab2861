package com.quavatro.cyvozo.tracker.annotation;

import com.quavatro.cyvozo.tracker.model.LogType;
import com.quavatro.cyvozo.tracker.model.TrackerPriority;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 标注可直接作为埋点发送的对象类型, 见 {@link com.quavatro.cyvozo.tracker.Trackers#sendTrackData(Object)}.
 * The defaults match the plain sendTrackData(obj, eid, etype): real time, Normal priority, with md
 * path.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface Track {

    /** 事件标记 */
    String md_eid();

    /** 事件类型 */
    LogType md_etype();

    /** true: 实时发送, false: 批量发送 */
    boolean isRealTime() default true;

    /** 优先级 */
    TrackerPriority md_priority() default TrackerPriority.Normal;

    /** 是否携带路径数据 */
    boolean needMdPath() default true;
}
