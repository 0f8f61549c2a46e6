package com.hp.systinet.repository.sdm.properties.support;

import com.hp.systinet.repository.sdm.properties.SinglePropertyValue;

/**
 * Base of composed values that are stored as rows of their own when they are elements of a
 * multi-valued property. The id is their database identity; a clone has none.
 */
public abstract class ComposedSinglePropertyValueTemplate extends SinglePropertyValue {

    private static final long serialVersionUID = 1L;

    private Long id;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    @Override
    public ComposedSinglePropertyValueTemplate clone() {
        ComposedSinglePropertyValueTemplate copy = (ComposedSinglePropertyValueTemplate) super.clone();
        copy.id = null;
        return copy;
    }
}
