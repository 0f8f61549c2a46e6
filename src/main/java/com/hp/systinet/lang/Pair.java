package com.hp.systinet.lang;

import java.io.Serializable;

import org.apache.commons.lang.ObjectUtils;

/**
 * Immutable pair of two values, either of which may be null. Two pairs are equal when both their
 * members are equal.
 *
 * @param <F> type of the first value
 * @param <S> type of the second value
 */
public class Pair<F, S> implements Serializable {

    private static final long serialVersionUID = 1L;

    private final F first;
    private final S second;

    public Pair(F first, S second) {
        this.first = first;
        this.second = second;
    }

    public F getFirst() {
        return first;
    }

    public S getSecond() {
        return second;
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof Pair)) {
            return false;
        }
        Pair<?, ?> other = (Pair<?, ?>) obj;
        return ObjectUtils.equals(first, other.first) && ObjectUtils.equals(second, other.second);
    }

    @Override
    public int hashCode() {
        return 31 * ObjectUtils.hashCode(first) + ObjectUtils.hashCode(second);
    }
}
