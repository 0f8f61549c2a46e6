/*
 * Enumerates the property types the model knows, each pairing its SDM type name with the Java
 * class of one value; how many values a property holds is kept apart in PropertyCardinality.
 */
package com.hp.systinet.repository.sdm.desc;

import java.util.Date;

import com.hp.systinet.repository.sdm.properties.Uuid;
import com.hp.systinet.repository.sdm.propertytypes.Address;
import com.hp.systinet.repository.sdm.propertytypes.Category;
import com.hp.systinet.repository.sdm.propertytypes.CategoryBag;
import com.hp.systinet.repository.sdm.propertytypes.DocumentRelationship;
import com.hp.systinet.repository.sdm.propertytypes.IdentifierBag;
import com.hp.systinet.repository.sdm.propertytypes.NameUrlPair;
import com.hp.systinet.repository.sdm.propertytypes.Scheduled;

/**
 * The type of a property: its SDM name and the Java class of one of its values.
 */
public enum PropertyTypeDescriptor {
    TEXT("text", String.class),
    INTEGER("integer", Integer.class),
    DATE("date", Date.class),
    BOOLEAN("boolean", Boolean.class),
    UUID("uuid", Uuid.class),
    CATEGORY("category", Category.class),
    CATEGORY_BAG("categoryBag", CategoryBag.class),
    IDENTIFIER_BAG("identifierBag", IdentifierBag.class),
    NAME_URL_PAIR("nameUrlPair", NameUrlPair.class),
    ADDRESS("address", Address.class),
    SCHEDULED("scheduled", Scheduled.class),
    /**
     * RELATION is the constant PropertyDescriptor.isRelationship compares against, so only
     * properties of this type count as relations.
     */
    RELATION("relation", DocumentRelationship.class);

    private final String name;
    private final Class<?> propertyTypeClass;

    PropertyTypeDescriptor(String name, Class<?> propertyTypeClass) {
        this.name = name;
        this.propertyTypeClass = propertyTypeClass;
    }

    /**
     * The SDM name, e.g. "categoryBag" for CATEGORY_BAG, which differs from the constant's Java
     * name that name() returns.
     */
    public String getName() {
        return name;
    }

    public Class<?> getPropertyTypeClass() {
        return propertyTypeClass;
    }
}
