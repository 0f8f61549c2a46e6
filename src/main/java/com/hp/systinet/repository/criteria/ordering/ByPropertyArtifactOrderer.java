/*
 * Holds one sort key, a property name or dotted path with its direction, both checked at
 * construction, so neither getter returns null.
 */
package com.hp.systinet.repository.criteria.ordering;

import org.apache.commons.lang.Validate;

/**
 * Orders by one property, given by name or by a dotted path.
 */
public class ByPropertyArtifactOrderer extends ArtifactOrderer {

    private final String propertyName;
    private final OrderDirection orderDirection;

    public ByPropertyArtifactOrderer(String propertyName, OrderDirection orderDirection) {
        // Validate.notEmpty rejects null as well as the empty string.
        Validate.notEmpty(propertyName, "propertyName must not be empty");
        Validate.notNull(orderDirection, "orderDirection must not be null");
        this.propertyName = propertyName;
        this.orderDirection = orderDirection;
    }

    public String getPropertyName() {
        return propertyName;
    }

    public OrderDirection getOrderDirection() {
        return orderDirection;
    }
}
