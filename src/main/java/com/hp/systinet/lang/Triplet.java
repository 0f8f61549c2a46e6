package com.hp.systinet.lang;

import java.io.Serializable;

import org.apache.commons.lang.ObjectUtils;

/**
 * Mutable triplet of three values, any of which may be null. Two triplets are equal when all their
 * members are equal.
 *
 * @param <F> type of the first value
 * @param <S> type of the second value
 * @param <T> type of the third value
 */
public class Triplet<F, S, T> implements Serializable {

    private static final long serialVersionUID = 1L;

    private F first;
    private S second;
    private T third;

    /**
     * Creates a triplet of three nulls, to be filled by the setters.
     */
    public Triplet() {
    }

    public Triplet(F first, S second, T third) {
        this.first = first;
        this.second = second;
        this.third = third;
    }

    public F getFirst() {
        return first;
    }

    public void setFirst(F first) {
        this.first = first;
    }

    public S getSecond() {
        return second;
    }

    public void setSecond(S second) {
        this.second = second;
    }

    public T getThird() {
        return third;
    }

    public void setThird(T third) {
        this.third = third;
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof Triplet)) {
            return false;
        }
        Triplet<?, ?, ?> other = (Triplet<?, ?, ?>) obj;
        return ObjectUtils.equals(first, other.first) && ObjectUtils.equals(second, other.second)
                && ObjectUtils.equals(third, other.third);
    }

    @Override
    public int hashCode() {
        return 31 * (31 * ObjectUtils.hashCode(first) + ObjectUtils.hashCode(second)) + ObjectUtils.hashCode(third);
    }
}
