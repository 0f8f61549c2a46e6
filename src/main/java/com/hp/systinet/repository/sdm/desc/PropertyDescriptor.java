package com.hp.systinet.repository.sdm.desc;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang.Validate;

/**
 * Describes one property of an artifact type. A relation names its inverse as
 * <code>&lt;sdmName&gt;.&lt;property&gt;</code>; the inverse side of a relation stores no rows of
 * its own, they are stored under the outgoing side.
 */
public class PropertyDescriptor {

    private final String sdmName;
    private final PropertyTypeDescriptor type;
    private final PropertyCardinality cardinality;
    private final boolean systemProperty;
    private final Map<String, String> annotations = new HashMap<String, String>();
    private String taxonomyUri;
    private String inverse;
    private boolean inverseSide;
    private PropertyDescriptor inversePropertyDescriptor;

    public PropertyDescriptor(String sdmName, PropertyTypeDescriptor type, PropertyCardinality cardinality, boolean systemProperty) {
        Validate.notEmpty(sdmName);
        Validate.notNull(type);
        Validate.notNull(cardinality);
        this.sdmName = sdmName;
        this.type = type;
        this.cardinality = cardinality;
        this.systemProperty = systemProperty;
    }

    /**
     * The name of the bean property that holds the value; the same as the SDM name.
     */
    public String getPropertyName() {
        return sdmName;
    }

    public String getSdmName() {
        return sdmName;
    }

    public PropertyTypeDescriptor getPropertyTypeDescriptor() {
        return type;
    }

    public PropertyCardinality getPropertyCardinality() {
        return cardinality;
    }

    public boolean isSystemProperty() {
        return systemProperty;
    }

    public boolean isRelationship() {
        return type == PropertyTypeDescriptor.RELATION;
    }

    public Map<String, String> getAnnotations() {
        return Collections.unmodifiableMap(annotations);
    }

    public PropertyDescriptor annotate(String key, String value) {
        annotations.put(key, value);
        return this;
    }

    /**
     * The URI of the taxonomy a category property takes its values from.
     */
    public String getTaxonomyUri() {
        return taxonomyUri;
    }

    public PropertyDescriptor taxonomy(String uri) {
        this.taxonomyUri = uri;
        return this;
    }

    /**
     * Declares this relation's inverse property, as <code>sdmName.property</code>.
     * @param isInverseSide whether this is the side whose rows are stored under the other one
     */
    public PropertyDescriptor inverse(String sdmNameAndProperty, boolean isInverseSide) {
        this.inverse = sdmNameAndProperty;
        this.inverseSide = isInverseSide;
        return this;
    }

    String getInverse() {
        return inverse;
    }

    public boolean isInverseSide() {
        return inverseSide;
    }

    public PropertyDescriptor getInversePropertyDescriptor() {
        return inversePropertyDescriptor;
    }

    void setInversePropertyDescriptor(PropertyDescriptor inversePropertyDescriptor) {
        this.inversePropertyDescriptor = inversePropertyDescriptor;
    }
}
