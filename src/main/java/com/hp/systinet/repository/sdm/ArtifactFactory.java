package com.hp.systinet.repository.sdm;

import java.util.Date;

import org.apache.commons.lang.Validate;

import com.hp.systinet.platform.sdm.impl.AbstractArtifactBase;
import com.hp.systinet.repository.sdm.desc.ArtifactDescriptor;
import com.hp.systinet.repository.sdm.properties.Uuid;
import com.hp.systinet.security.auth.SecurityContext;

/**
 * Creates artifacts of the registered types.
 */
public class ArtifactFactory {

    /**
     * The revision end of a revision that is still open.
     */
    public static final Date OPEN_END = new Date(Long.MAX_VALUE);

    private ArtifactRegistry artifactRegistry;

    private ValuesFactory valuesFactory;

    /**
     * A new artifact ready to be created: a fresh uuid, revision 1 starting now, not deleted, owned
     * by the principal of the current security context if there is one.
     */
    public ArtifactBase newArtifact(String sdmName) {
        return newArtifact(sdmName, true);
    }

    /**
     * @param initialize false for a bare instance that knows only its type, to be filled as a copy
     */
    public ArtifactBase newArtifact(String sdmName, boolean initialize) {
        ArtifactDescriptor descriptor = artifactRegistry.getArtifactDescriptor(sdmName);
        Validate.isTrue(!descriptor.isAbstract(), "Abstract artifact type: " + sdmName);
        AbstractArtifactBase artifact;
        try {
            artifact = (AbstractArtifactBase) descriptor.getArtifactClass().newInstance();
        } catch (InstantiationException e) {
            throw new IllegalStateException(e);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        artifact.set_artifactFactory(this);
        artifact.set_artifactRegistry(artifactRegistry);
        artifact.set_valuesFactory(valuesFactory);
        artifact.set_artifactSdmName(sdmName);
        artifact.set_modelId(descriptor.getModelId());
        if (initialize) {
            Date now = new Date();
            artifact.set_uuid(Uuid.generate());
            artifact.set_revision(1);
            artifact.set_revisionTimestamp(now);
            artifact.set_revisionTimestampTo(OPEN_END);
            artifact.set_changeTimestamp(now);
            artifact.set_deleted(false);
            artifact.set_lastDataRevision(0);
            SecurityContext context = SecurityContext.current();
            if (context != null && context.getPrincipalName() != null) {
                artifact.set_owner(context.getPrincipalName());
                artifact.set_ownerLowerCase(context.getPrincipalName().toLowerCase());
                artifact.set_revisionCreator(context.getPrincipalName());
            }
        }
        return artifact;
    }

    public void setArtifactRegistry(ArtifactRegistry artifactRegistry) {
        this.artifactRegistry = artifactRegistry;
    }

    public void setValuesFactory(ValuesFactory valuesFactory) {
        this.valuesFactory = valuesFactory;
    }
}
