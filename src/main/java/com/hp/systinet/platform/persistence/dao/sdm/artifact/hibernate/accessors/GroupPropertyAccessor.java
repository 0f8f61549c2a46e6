/*
 * The accessor appends "Group" to the mapped name before the standard bean lookup. For example, a
 * property mapped as segmentedDescription resolves to getSegmentedDescriptionGroup and
 * setSegmentedDescriptionGroup, the list accessors that LongDescriptionHelper uses.
 */
package com.hp.systinet.platform.persistence.dao.sdm.artifact.hibernate.accessors;

import org.hibernate.PropertyNotFoundException;
import org.hibernate.property.BasicPropertyAccessor;
import org.hibernate.property.Getter;
import org.hibernate.property.Setter;

/**
 * This class overrides property accessor to produce values of groups instances
 * instead of collection.
 */
public class GroupPropertyAccessor extends BasicPropertyAccessor {
    /**
     * An instance constant holding the same value for every accessor.
     */
    private final String POSTFIX  = "Group";

    @Override
  public Setter getSetter(Class theClass, String propertyName) throws PropertyNotFoundException {
    return super.getSetter(theClass, propertyName + POSTFIX);
  }

  @Override
  public Getter getGetter(Class theClass, String propertyName) throws PropertyNotFoundException {
    return super.getGetter(theClass, propertyName + POSTFIX);
  }

}
