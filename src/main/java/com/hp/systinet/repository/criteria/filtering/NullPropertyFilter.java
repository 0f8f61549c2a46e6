package com.hp.systinet.repository.criteria.filtering;

/**
 * Tests whether a property, or a part of it named by sub names, is null or not null.
 */
public class NullPropertyFilter extends ArtifactFilter {

    private final String[] propertyPath;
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
        this.propertyPath = checkPropertyPath(propertyPath);
        this.isNull = isNull;
    }

    public String getPropertyName() {
        return propertyPath[0];
    }

    public String getPropertySubName() {
        return nameAt(propertyPath, 1);
    }

    public String getPropertySecondSubName() {
        return nameAt(propertyPath, 2);
    }

    public String getPropertyThirdSubName() {
        return nameAt(propertyPath, 3);
    }

    /**
     * @return true if null values match, false if non-null values match
     */
    public boolean isNull() {
        return isNull;
    }
}
