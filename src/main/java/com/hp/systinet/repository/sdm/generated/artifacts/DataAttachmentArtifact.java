/*
 * Typed accessors over the inherited value store for a data attachment artifact. Each getter reads
 * the value under a fixed string key and casts it, and each setter writes under that same key. The
 * getters for location, content type, file name and origin URL satisfy
 * DataAttachmentPropertiesGroup, so callers can read those four through the interface. The cached
 * flag is available only on this class.
 */
package com.hp.systinet.repository.sdm.generated.artifacts;

import com.hp.systinet.platform.sdm.impl.ArtifactBaseImpl;
import com.hp.systinet.repository.sdm.generated.propertygroups.DataAttachmentPropertiesGroup;
import com.hp.systinet.repository.sdm.propertytypes.NameUrlPair;

/**
 * Artifact of the SDM type dataAttachment: a document whose content is the artifact's data.
 */
public class DataAttachmentArtifact extends ArtifactBaseImpl implements DataAttachmentPropertiesGroup {

    private static final long serialVersionUID = 1L;

    public String getLocation() {
        return (String) getValue("location");
    }

    public void setLocation(String location) {
        setValue("location", location);
    }

    public String getContentType() {
        return (String) getValue("contentType");
    }

    public void setContentType(String contentType) {
        setValue("contentType", contentType);
    }

    public String getR_filename() {
        return (String) getValue("r_filename");
    }

    public void setR_filename(String filename) {
        setValue("r_filename", filename);
    }

    public NameUrlPair getOriginUrl() {
        return (NameUrlPair) getValue("originUrl");
    }

    public void setOriginUrl(NameUrlPair originUrl) {
        setValue("originUrl", originUrl);
    }

    /**
     * The boxed Boolean is returned as stored, so unboxing it straight into a boolean throws
     * NullPointerException when the stored value is null.
     */
    public Boolean getIsCached() {
        return (Boolean) getValue("isCached");
    }

    public void setIsCached(Boolean cached) {
        setValue("isCached", cached);
    }
}
