package com.hp.systinet.repository.sdm.generated.artifacts;

import com.hp.systinet.platform.sdm.impl.ArtifactBaseImpl;

/**
 * Artifact of the SDM type taxonomy.
 */
public class TaxonomyArtifact extends ArtifactBaseImpl {

    private static final long serialVersionUID = 1L;
}
