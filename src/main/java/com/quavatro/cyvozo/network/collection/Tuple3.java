/*
 * Holds three values of any types in final fields set once by the constructor, each also readable
 * through a getter; nulls are accepted.
 */
package com.quavatro.cyvozo.network.collection;

/**
 * Three values of any types.
 */
public class Tuple3<A, B, C> {
    public final A first;
    public final B second;
    public final C third;

    public Tuple3(A first, B second, C third) {
        this.first = first;
        this.second = second;
        this.third = third;
    }

    public A getFirst() {
        return first;
    }

    public B getSecond() {
        return second;
    }

    public C getThird() {
        return third;
    }
}
