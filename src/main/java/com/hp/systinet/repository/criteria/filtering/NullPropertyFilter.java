package com.hp.systinet.repository.criteria.filtering;

/**
 * Tests whether a property, or a part of it named by sub names, is null or not null.
 */
public class NullPropertyFilter extends PropertyPathFilter {

    private final boolean isNull;

    /**
     * @param propertyName name of the property
     * @param isNull true to match null values, false to match non-null ones
     */
    public NullPropertyFilter(String propertyName, boolean isNull) {
        this(new String[] {propertyName}, isNull);
    }

    /**
     * @param propertyPath the property name followed by up to three sub names, e.g.
     *            {"address", "addressLines", "value"}
     * @param isNull true to match null values, false to match non-null ones
     */
    public NullPropertyFilter(String[] propertyPath, boolean isNull) {
        super(propertyPath);
        this.isNull = isNull;
    }

    /**
     * @return true if null values match, false if non-null values match
     */
    public boolean isNull() {
        return isNull;
    }
}
