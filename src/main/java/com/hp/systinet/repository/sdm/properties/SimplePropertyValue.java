package com.hp.systinet.repository.sdm.properties;

/**
 * A value of a plain type: a number, a date, a boolean, a uuid or a string. The wrapped value is
 * treated as immutable.
 */
public class SimplePropertyValue extends SinglePropertyValue {

    private static final long serialVersionUID = 1L;

    private final Object value;

    public SimplePropertyValue(Object value) {
        this.value = value;
    }

    public Object getValue() {
        return value;
    }

    @Override
    public boolean equals(Object o) {
        return o != null && o.getClass() == getClass()
                && (value == null ? ((SimplePropertyValue) o).value == null : value.equals(((SimplePropertyValue) o).value));
    }

    @Override
    public int hashCode() {
        return value == null ? 0 : value.hashCode();
    }

    @Override
    public String toString() {
        return String.valueOf(value);
    }
}
