/*
 * Immutable two-value holder built only through of; ZipUtils and SignatureUtils use it to return a
 * buffer together with its offset in the file.
 */
package com.quavatro.cyvozo.atom.utils;

/**
 * 二元组
 */
public final class Pair<A, B> {

    private final A mFirst;
    private final B mSecond;

    private Pair(A first, B second) {
        mFirst = first;
        mSecond = second;
    }

    public static <A, B> Pair<A, B> of(A first, B second) {
        return new Pair<>(first, second);
    }

    public A getFirst() {
        return mFirst;
    }

    public B getSecond() {
        return mSecond;
    }
}
