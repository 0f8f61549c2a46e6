/*
 * The value UuidCacheImpl stores in its cache, linking a Uuid with an sdm name and a local id,
 * either of which may be null. The same instance can sit under both the uuid key and the local id
 * key, and its setters change it in place so that updates made through one key show through the
 * other.
 */
package com.hp.systinet.platform.persistence.dao.sdm.artifact.hibernate;

import com.hp.systinet.repository.sdm.properties.Uuid;

import java.io.Serializable;

public class UuidCacheElement implements Serializable {

    private static final long serialVersionUID = 1L;
    
    private Uuid uuid;
    private String sdmName;
    private Long localId;

    public UuidCacheElement(Uuid uuid, String sdmName, Long localId) {
        this.uuid = uuid;
        this.localId = localId;
        this.sdmName = sdmName;
    }

    /**
     * The local id is left null; UuidCacheImpl uses this when only the sdm name is known.
     */
    public UuidCacheElement(Uuid uuid, String sdmName) {
        this.uuid = uuid;
        this.localId = null;
        this.sdmName = sdmName;
    }

    /**
     * The sdm name is left null; a later putSdmName fills it in on the same object.
     */
    public UuidCacheElement(Uuid uuid, Long localId) {
        this.uuid = uuid;
        this.localId = localId;
        this.sdmName = null;
    }

    public Uuid getUuid() {
        return uuid;
    }

    public void setUuid(Uuid uuid) {
        this.uuid = uuid;
    }

    public String getSdmName() {
        return sdmName;
    }

    public void setSdmName(String sdmName) {
        this.sdmName = sdmName;
    }

    public Long getLocalId() {
        return localId;
    }

    public void setLocalId(Long localId) {
        this.localId = localId;
    }
}
