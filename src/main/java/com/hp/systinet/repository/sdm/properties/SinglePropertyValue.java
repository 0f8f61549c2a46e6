package com.hp.systinet.repository.sdm.properties;

/**
 * A value of a single-valued property, or one element of a multi-valued one.
 */
public abstract class SinglePropertyValue extends PropertyValue {

    private static final long serialVersionUID = 1L;

    @Override
    public SinglePropertyValue clone() {
        return (SinglePropertyValue) super.clone();
    }
}
