/*
 * Mutable bean for a persistent artifact type with a string id and a name. The no-argument
 * constructor leaves both null until the setters fill them.
 */
package com.hp.systinet.repository.structures;

/**
 * Persistent artifact type, identified by a string id.
 */
public class ArtifactType {

    private String id;
    private String name;

    public ArtifactType() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
