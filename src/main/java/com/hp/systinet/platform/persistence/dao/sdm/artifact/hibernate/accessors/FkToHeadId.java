/*
 * Hibernate property accessor that ignores the mapped property name: reads always go through the
 * entity's "_presentId" getter, and loaded values always go to its "ignore" setter. Whatever
 * column is mapped with it, its stored value therefore comes from _presentId.
 */
package com.hp.systinet.platform.persistence.dao.sdm.artifact.hibernate.accessors;

import org.hibernate.PropertyNotFoundException;
import org.hibernate.property.BasicPropertyAccessor;
import org.hibernate.property.Getter;
import org.hibernate.property.Setter;

public class FkToHeadId extends BasicPropertyAccessor {
    private static final String PRESENT_ID_PROPERTY_NAME="_presentId";
    private static final String IGNORE_SETTER="ignore";

    @Override
    public Setter getSetter(Class theClass, String propertyName) throws PropertyNotFoundException {
        return super.getSetter(theClass, IGNORE_SETTER);
    }

    @Override
    public Getter getGetter(Class theClass, String propertyName) throws PropertyNotFoundException {
        return super.getGetter(theClass, PRESENT_ID_PROPERTY_NAME);
    }
}
