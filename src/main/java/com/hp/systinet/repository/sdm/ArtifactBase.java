package com.hp.systinet.repository.sdm;

import java.util.Date;
import java.util.List;

import com.hp.systinet.repository.sdm.desc.ArtifactDescriptor;
import com.hp.systinet.repository.sdm.properties.PropertyValue;
import com.hp.systinet.repository.sdm.properties.SinglePropertyValue;
import com.hp.systinet.repository.sdm.properties.Uuid;
import com.hp.systinet.repository.sdm.propertytypes.CategoryBag;

/**
 * An artifact of the repository. Properties are reached by their SDM names; system properties
 * (named with a leading underscore) are read-only to callers.
 */
public interface ArtifactBase {

    ArtifactDescriptor getArtifactDescriptor();

    Uuid get_uuid();

    Integer get_revision();

    Date get_revisionTimestamp();

    Date get_changeTimestamp();

    String get_artifactSdmName();

    String get_modelId();

    /**
     * Whether this is the artifact's current revision rather than a row of its history.
     */
    boolean is_lastRevision();

    /**
     * Whether the property holds a value that was set or loaded, null included.
     */
    boolean isPropertyInitialized(String name);

    PropertyValue getProperty(String name);

    void setProperty(String name, PropertyValue value);

    Boolean getBooleanProperty(String name);

    void setStringProperty(String name, String value);

    List<? extends SinglePropertyValue> getMultiProperty(String name);

    CategoryBag getCategoryBag();

    String getDescription();

    void setDescription(String description);
}
