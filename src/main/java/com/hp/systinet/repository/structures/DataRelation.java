package com.hp.systinet.repository.structures;

import com.hp.systinet.repository.sdm.properties.Uuid;

/**
 * Relation from an artifact to the data stored at a location path (entity "dataRelation").
 */
public class DataRelation {

    private Long id;
    private Uuid sourceUuid;
    private String targetLocationPath;

    public DataRelation() {
    }

    /**
     * @param sourceUuid the artifact the relation starts at
     * @param targetLocationPath location path of the target data
     */
    public DataRelation(Uuid sourceUuid, String targetLocationPath) {
        this.sourceUuid = sourceUuid;
        this.targetLocationPath = targetLocationPath;
    }

    /**
     * @return the generated identifier, null until saved
     */
    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Uuid getSourceUuid() {
        return sourceUuid;
    }

    public void setSourceUuid(Uuid sourceUuid) {
        this.sourceUuid = sourceUuid;
    }

    public String getTargetLocationPath() {
        return targetLocationPath;
    }

    public void setTargetLocationPath(String targetLocationPath) {
        this.targetLocationPath = targetLocationPath;
    }
}
