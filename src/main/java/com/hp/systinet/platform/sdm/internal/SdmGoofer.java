/*
 * Static entry points for the persistence layer into artifact internals that ArtifactBase does not
 * expose, such as local and present ids, formats and proxy mode. Each method except
 * is_lastRevision casts the given ArtifactBase to AbstractArtifactBase, so it fails with
 * ClassCastException for any other implementation.
 */
package com.hp.systinet.platform.sdm.internal;

import com.hp.systinet.platform.sdm.ReadonlyPropertiesSetter;
import com.hp.systinet.platform.sdm.impl.AbstractArtifactBase;
import com.hp.systinet.repository.sdm.ArtifactBase;

/**
 * Reaches the internals of artifacts that only the persistence layer may touch.
 */
public final class SdmGoofer {

    /**
     * The format of the extensions stream: legacy XML.
     */
    public static final String EXTENSION_DATA_FORMAT = ".xml";

    /**
     * Not instantiable; every member is static.
     */
    private SdmGoofer() {
    }

    private static AbstractArtifactBase base(ArtifactBase artifact) {
        return (AbstractArtifactBase) artifact;
    }

    public static Boolean is_lastRevision(ArtifactBase artifact) {
        return artifact.is_lastRevision();
    }

    public static Long getLocalId(ArtifactBase artifact) {
        return base(artifact).get_localId();
    }

    public static void setLocalId(ArtifactBase artifact, Long localId) {
        base(artifact).set_localId(localId);
    }

    public static Long getPresentId(ArtifactBase artifact) {
        return base(artifact).get_presentId();
    }

    public static void setPresentId(ArtifactBase artifact, Long presentId) {
        base(artifact).set_presentId(presentId);
    }

    public static void setExtensionDataFormat(ArtifactBase artifact) {
        // Always stores the constant ".xml" format, replacing whatever the artifact held before.
        base(artifact).set_extensionDataFormat(EXTENSION_DATA_FORMAT);
    }

    public static void setDataFormat(ArtifactBase artifact, String dataFormat) {
        base(artifact).set_dataFormat(dataFormat);
    }

    public static ReadonlyPropertiesSetter asReadonlyPropertiesSetter(ArtifactBase artifact) {
        // Returns the same artifact object through its setter interface, so each write lands in
        // that artifact's property map.
        return base(artifact);
    }

    public static void proxyMode(ArtifactBase artifact, boolean proxyMode) {
        base(artifact).set_proxyMode(proxyMode);
    }

    /**
     * Copies the system properties that describe the artifact's type and formats; with
     * <code>withIdentity</code> the local and present ids too.
     */
    public static void copyServiceProperties(ArtifactBase from, ArtifactBase to, boolean withIdentity) {
        AbstractArtifactBase source = base(from);
        AbstractArtifactBase target = base(to);
        // Only type and format properties are copied; name, uuid, revision and the other values
        // stay as they were on the target. With withIdentity false, the target also keeps its own
        // local and present ids.
        target.set_artifactSdmName(source.get_artifactSdmName());
        target.set_modelId(source.get_modelId());
        target.set_dataFormat(source.get_dataFormat());
        target.set_extensionDataFormat(source.get_extensionDataFormat());
        if (withIdentity) {
            target.set_localId(source.get_localId());
            target.set_presentId(source.get_presentId());
        }
    }
}
