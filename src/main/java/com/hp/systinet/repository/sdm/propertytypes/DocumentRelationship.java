package com.hp.systinet.repository.sdm.propertytypes;

import com.hp.systinet.repository.sdm.properties.SinglePropertyValue;
import com.hp.systinet.repository.sdm.properties.Uuid;

/**
 * A value of a relation property: the artifact the relation points to.
 */
public class DocumentRelationship extends SinglePropertyValue {

    private static final long serialVersionUID = 1L;

    private final Uuid targetUuid;

    public DocumentRelationship(Uuid targetUuid) {
        this.targetUuid = targetUuid;
    }

    public Uuid getTargetUuid() {
        return targetUuid;
    }
}
