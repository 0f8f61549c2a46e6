package com.hp.systinet.repository.sdm.properties;

import java.io.Serializable;

/**
 * Root of the values an artifact property can hold. A clone is a deep copy that carries no
 * database identity, so it can be stored under another artifact.
 */
public abstract class PropertyValue implements Cloneable, Serializable {

    private static final long serialVersionUID = 1L;

    @Override
    public PropertyValue clone() {
        try {
            return (PropertyValue) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }
}
