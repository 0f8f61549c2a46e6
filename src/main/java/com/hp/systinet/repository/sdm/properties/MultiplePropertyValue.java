/*
 * Holds the elements of a multi-valued property in an ArrayList copied from the constructor's
 * collection, so later changes to that collection do not reach this value. Cloning gives each
 * element its own clone, and equality and hash follow the list, so order matters.
 */
package com.hp.systinet.repository.sdm.properties;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

/**
 * The value of a multi-valued property: an ordered list of single values.
 */
public final class MultiplePropertyValue extends PropertyValue implements Iterable<SinglePropertyValue> {

    private static final long serialVersionUID = 1L;

    private List<SinglePropertyValue> values;

    public MultiplePropertyValue(Collection<? extends SinglePropertyValue> values) {
        // A null collection makes the ArrayList constructor throw NullPointerException.
        this.values = new ArrayList<SinglePropertyValue>(values);
    }

    /**
     * The live list is returned, so changes made through it change this value and its equality.
     */
    public List<SinglePropertyValue> getValues() {
        return values;
    }

    public Iterator<SinglePropertyValue> iterator() {
        return values.iterator();
    }

    @Override
    public MultiplePropertyValue clone() {
        MultiplePropertyValue copy = (MultiplePropertyValue) super.clone();
        copy.values = new ArrayList<SinglePropertyValue>(values.size());
        for (SinglePropertyValue value : values) {
            // Null elements stay null, and every other element is copied by its own clone.
            copy.values.add(value == null ? null : value.clone());
        }
        return copy;
    }

    @Override
    public boolean equals(Object o) {
        // Order counts here: [a, b] and [b, a] are not equal.
        return o instanceof MultiplePropertyValue && values.equals(((MultiplePropertyValue) o).values);
    }

    @Override
    public int hashCode() {
        return values.hashCode();
    }
}
