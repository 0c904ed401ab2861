package com.quavatro.inke.base.track;

import java.lang.annotation.Annotation;

public class Util {

    /** The annotation of that type on the object's class, or null. */
    public static <A extends Annotation> A getAnnotation(Object object, Class<A> type) {
        return object.getClass().getAnnotation(type);
    }
}
