package com.hp.systinet.repository.exceptions;

import com.hp.systinet.repository.sdm.properties.Uuid;

import java.io.Serializable;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import org.apache.commons.lang.Validate;

/**
 * Describes one target artifact that more source artifacts point at through a relation that
 * allows only one source.
 */
public class RelationDuplicityInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    private final Uuid targetUuid;
    private final Set<Uuid> sourceUuids;
    private final String relationName;

    /**
     * @param targetUuid the target artifact
     * @param sourceUuids the source artifacts relating to the target; copied
     * @param relationName name of the relation property
     */
    public RelationDuplicityInfo(Uuid targetUuid, Set<Uuid> sourceUuids, String relationName) {
        Validate.notNull(targetUuid, "targetUuid must not be null");
        Validate.notNull(sourceUuids, "sourceUuids must not be null");
        this.targetUuid = targetUuid;
        this.sourceUuids = new HashSet<Uuid>(sourceUuids);
        this.relationName = relationName;
    }

    public Uuid getTargetUuid() {
        return targetUuid;
    }

    /**
     * @return unmodifiable set of the source artifacts
     */
    public Set<Uuid> getSourceUuids() {
        return Collections.unmodifiableSet(sourceUuids);
    }

    public String getRelationName() {
        return relationName;
    }
}
