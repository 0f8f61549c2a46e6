/*
 * Wraps one filter whose matches are to be inverted; the constructor rejects null, so
 * getFilterToNegate never returns null.
 */
package com.hp.systinet.repository.criteria.filtering;

import org.apache.commons.lang.Validate;

/**
 * Negation of a filter.
 */
public class NotArtifactFilter extends ArtifactFilter {

    private final ArtifactFilter filterToNegate;

    public NotArtifactFilter(ArtifactFilter filterToNegate) {
        Validate.notNull(filterToNegate, "filterToNegate must not be null");
        this.filterToNegate = filterToNegate;
    }

    public ArtifactFilter getFilterToNegate() {
        return filterToNegate;
    }
}
