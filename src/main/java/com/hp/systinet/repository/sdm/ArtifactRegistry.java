package com.hp.systinet.repository.sdm;

import java.util.HashMap;
import java.util.Map;

import com.hp.systinet.repository.sdm.desc.ArtifactDescriptor;
import com.hp.systinet.repository.sdm.generated.ShippedModel;

/**
 * Knows the descriptors of all artifact types of the model.
 */
public class ArtifactRegistry {

    private final Map<String, ArtifactDescriptor> descriptors = new HashMap<String, ArtifactDescriptor>();

    /**
     * A registry of the shipped model.
     */
    public ArtifactRegistry() {
        for (ArtifactDescriptor descriptor : ShippedModel.createDescriptors()) {
            descriptors.put(descriptor.getArtifactSdmName(), descriptor);
        }
        for (ArtifactDescriptor descriptor : descriptors.values()) {
            descriptor.resolveInverses(descriptors);
        }
    }

    /**
     * @throws IllegalArgumentException when the model has no such type
     */
    public ArtifactDescriptor getArtifactDescriptor(String sdmName) {
        ArtifactDescriptor descriptor = descriptors.get(sdmName);
        if (descriptor == null) {
            throw new IllegalArgumentException("Unknown artifact type: " + sdmName);
        }
        return descriptor;
    }
}
