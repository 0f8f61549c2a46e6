/*
 * Declares lookups that map an artifact, its descriptor or its type name to an entity name, each
 * with a current and a historical form.
 */
package com.hp.systinet.platform.persistence;

import com.hp.systinet.repository.sdm.ArtifactBase;
import com.hp.systinet.repository.sdm.desc.ArtifactDescriptor;

public interface EntityNameResolver {

  String getEntityName(ArtifactBase artifactBase);

  String getEntityNameHistorical(ArtifactBase artifactBase);

  String getEntityName(ArtifactDescriptor artifactDescriptor);

  String getEntityName(String artifactType);

  String getEntityNameHistorical(ArtifactDescriptor artifactDescriptor);

  String getEntityNameHistorical(String artifactType);
}
