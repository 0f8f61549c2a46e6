package com.hp.systinet.platform.sdm.impl;

import java.util.Map;

import com.hp.systinet.repository.sdm.properties.PropertyValue;

/**
 * Visits the property values of an introspected artifact.
 */
public abstract class ArtifactIntrospectorAdapter {

    /**
     * @param properties the initialized properties by name; read-only
     */
    public abstract void visitPropertiesHolder(Map<String, PropertyValue> properties);
}
