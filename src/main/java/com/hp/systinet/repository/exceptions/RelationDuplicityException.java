package com.hp.systinet.repository.exceptions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.commons.lang.Validate;
import org.hp.systinet.localization.L10n;

/**
 * Raised when storing a relation would give its target more sources than the relation allows.
 */
public class RelationDuplicityException extends RepositoryException {

    private static final long serialVersionUID = 1L;

    private final List<RelationDuplicityInfo> relationDuplicityInfos;

    /**
     * @param message the localized message
     * @param relationDuplicityInfos the duplicities found; copied
     */
    public RelationDuplicityException(L10n message, List<RelationDuplicityInfo> relationDuplicityInfos) {
        super(message);
        Validate.notNull(relationDuplicityInfos, "relationDuplicityInfos must not be null");
        this.relationDuplicityInfos = new ArrayList<RelationDuplicityInfo>(relationDuplicityInfos);
    }

    /**
     * @return unmodifiable list of the duplicities found
     */
    public List<RelationDuplicityInfo> getRelationDuplicityInfos() {
        return Collections.unmodifiableList(relationDuplicityInfos);
    }
}
