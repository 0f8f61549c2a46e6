/*
 * Runs before Hibernate fills a loaded entity. Each AbstractArtifactBase is switched to proxy mode
 * and given the artifact factory, artifact registry and values factory, and other entities are not
 * changed. The three collaborators come from the setters and must be set before the first load, or
 * artifacts receive null references.
 */
package com.hp.systinet.platform.persistence.dao.sdm.artifact.hibernate.listeners;

import com.hp.systinet.platform.sdm.impl.AbstractArtifactBase;
import com.hp.systinet.repository.sdm.ArtifactFactory;
import com.hp.systinet.repository.sdm.ArtifactRegistry;
import com.hp.systinet.repository.sdm.ValuesFactory;

import org.hibernate.event.PreLoadEvent;
import org.hibernate.event.PreLoadEventListener;

public class PreLoadListener implements PreLoadEventListener {

    private ArtifactFactory artifactFactory;
    private ArtifactRegistry artifactRegistry;
    private ValuesFactory valuesFactory;

    public void setArtifactFactory(ArtifactFactory artifactFactory) {
        this.artifactFactory = artifactFactory;
    }

    public void setArtifactRegistry(ArtifactRegistry artifactRegistry) {
        this.artifactRegistry = artifactRegistry;
    }

    public void setValuesFactory(ValuesFactory valuesFactory) {
        this.valuesFactory = valuesFactory;
    }

    public void onPreLoad(PreLoadEvent event) {
        Object entity = event.getEntity();

        if (entity instanceof AbstractArtifactBase) {
            AbstractArtifactBase artifact = (AbstractArtifactBase) entity;
            // Proxy mode is set on every artifact before any property values are populated in the
            // load.
            artifact.set_proxyMode(true);
            artifact.set_artifactFactory(artifactFactory);
            artifact.set_artifactRegistry(artifactRegistry);
            artifact.set_valuesFactory(valuesFactory);
        }
    }
}
