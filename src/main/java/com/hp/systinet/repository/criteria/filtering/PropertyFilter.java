package com.hp.systinet.repository.criteria.filtering;

import org.apache.commons.lang.Validate;

/**
 * Compares a property, or a part of it named by sub names, with a value.
 * <p>
 * A filter built from a property name alone compares the whole property: its value is returned by
 * {@link #getPropertyValue()}. A filter built from a path of more names is a sub-property filter:
 * it compares the part the path names, e.g. {"categoryBag", "categories", "val"}, and its value is
 * returned by {@link #getPropertySubValue()}.
 */
public class PropertyFilter extends PropertyPathFilter {

    /**
     * Comparison operators. LIKE takes an HQL pattern, ILIKE a pattern matched ignoring case,
     * CONTAINS a substring matched ignoring case.
     */
    public enum Operator {
        EQ, LT, LE, GT, GE, LIKE, ILIKE, CONTAINS
    }

    /**
     * The value a whole property is compared with.
     */
    public static final class Value {

        private final Object value;

        public Value(Object value) {
            this.value = value;
        }

        public Object getValue() {
            return value;
        }
    }

    private final Operator operator;
    private final Object value;

    /**
     * @param propertyName name of the property
     * @param operator the comparison
     * @param value the value compared with the property, not null
     */
    public PropertyFilter(String propertyName, Operator operator, Object value) {
        this(new String[] {propertyName}, operator, value);
    }

    /**
     * @param propertyPath the property name followed by up to three sub names; with more than one
     *            name the filter is a sub-property filter
     * @param operator the comparison
     * @param value the value compared with the named part, not null (use {@link NullPropertyFilter}
     *            to test for null)
     */
    public PropertyFilter(String[] propertyPath, Operator operator, Object value) {
        super(propertyPath);
        Validate.notNull(operator, "operator must not be null");
        Validate.notNull(value, "value must not be null");
        this.operator = operator;
        this.value = value;
    }

    public Operator getOperator() {
        return operator;
    }

    /**
     * @return true if the filter compares a part of the property named by sub names
     */
    public boolean isSubPropertyFilter() {
        return getPathLength() > 1;
    }

    /**
     * @return the value of a sub-property filter, or null for a whole-property filter
     */
    public Object getPropertySubValue() {
        return isSubPropertyFilter() ? value : null;
    }

    /**
     * @return the value of a whole-property filter, or null for a sub-property filter
     */
    public Value getPropertyValue() {
        return isSubPropertyFilter() ? null : new Value(value);
    }
}
