package com.quavatro.cyvozo.network.quality.track;

import java.lang.annotation.ElementType;
import java.lang.annotation.Target;

/**
 * Marks a class whose field names are reported as they are, so a shrinker must keep them.
 */
@Target(ElementType.TYPE)
public @interface Proguard {
}
