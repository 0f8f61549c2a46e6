/*
 * A bean with no logic that holds a numeric id, a Uuid, a revision number and an InputStream for
 * r_specification, exposed only through getters and setters.
 */
package com.hp.systinet.platform.persistence.dao.sdm.artifact.hibernate;

import com.hp.systinet.repository.sdm.properties.Uuid;

import java.io.InputStream;

public class LongPropertiesContainer {
    private long id;
    private Uuid uuid;
    private int revision;
    /**
     * The stream reference is stored as given; this class never opens, reads or closes it.
     */
    private InputStream r_specification;
    
    public long getId() {
        return id;
    }
    public void setId(long id) {
        this.id = id;
    }
    public Uuid getUuid() {
        return uuid;
    }
    public void setUuid(Uuid uuid) {
        this.uuid = uuid;
    }
    public int getRevision() {
        return revision;
    }
    public void setRevision(int revision) {
        this.revision = revision;
    }
    public InputStream getR_specification() {
        return r_specification;
    }
    public void setR_specification(InputStream r_specification) {
        this.r_specification = r_specification;
    }
}
