package com.hp.systinet.lang;

import java.io.Serializable;

import org.apache.commons.lang.Validate;

/**
 * Immutable UUID value given by its string form. Two instances are equal when their strings are
 * equal.
 */
public class Uuid implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String value;

    /**
     * @param value string form of the UUID, not null
     */
    public Uuid(String value) {
        Validate.notNull(value, "value must not be null");
        this.value = value;
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof Uuid && value.equals(((Uuid) obj).value);
    }

    @Override
    public int hashCode() {
        return value.hashCode();
    }

    /**
     * @return the string form given to the constructor
     */
    @Override
    public String toString() {
        return value;
    }
}
