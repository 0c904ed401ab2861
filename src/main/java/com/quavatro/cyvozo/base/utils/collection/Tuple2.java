/*
 * A fixed pair built only through of. Neither value is checked, so either may be null, and with no
 * equals or hashCode, pairs compare by identity.
 */
package com.quavatro.cyvozo.base.utils.collection;

/**
 * An immutable pair of two values.
 */
public class Tuple2<A, B> {
    private final A first;
    private final B second;

    private Tuple2(A first, B second) {
        this.first = first;
        this.second = second;
    }

    public static <A, B> Tuple2<A, B> of(A first, B second) {
        return new Tuple2<>(first, second);
    }

    public A getFirst() {
        return first;
    }

    public B getSecond() {
        return second;
    }
}
