package com.quavatro.inke.base.track;

import com.quavatro.cyvozo.tracker.model.LogType;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a class whose objects the log tracker sends: event id and type, and whether the log
 * carries the page path.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface Track {

    String md_eid();

    LogType md_etype();

    boolean isCarryPathInfo() default false;
}
