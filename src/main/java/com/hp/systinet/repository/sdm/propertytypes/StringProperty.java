/*
 * Text value that wraps a String in SimplePropertyValue. The cast in getStringValue always
 * succeeds, because the only constructor takes a String and the wrapped value is final.
 */
package com.hp.systinet.repository.sdm.propertytypes;

import com.hp.systinet.repository.sdm.properties.SimplePropertyValue;

/**
 * The value of a text property.
 */
public class StringProperty extends SimplePropertyValue {

    private static final long serialVersionUID = 1L;

    public StringProperty(String value) {
        super(value);
    }

    public String getStringValue() {
        return (String) getValue();
    }
}
