/*
 * Maps artifacts to entity names: the current entity name is the artifact's SDM name unchanged,
 * and the historical one appends "History". The ArtifactBase and ArtifactDescriptor overloads
 * unwrap to the SDM name string and delegate down to the String versions, so the naming scheme
 * lives in just those two methods.
 */
package com.hp.systinet.platform.persistence.impl;

import com.hp.systinet.platform.persistence.EntityNameResolver;
import com.hp.systinet.repository.sdm.ArtifactBase;
import com.hp.systinet.repository.sdm.desc.ArtifactDescriptor;

public class EntityNameResolverImpl implements EntityNameResolver {
	public String getEntityName(ArtifactBase artifact) {
		return getEntityName(artifact.getArtifactDescriptor());
	}

	public String getEntityNameHistorical(ArtifactBase artifact) {
		return getEntityNameHistorical(artifact.getArtifactDescriptor());
	}

	public String getEntityName(ArtifactDescriptor artifactDescriptor) {
		return getEntityName(artifactDescriptor.getArtifactSdmName());
	}

	public String getEntityName(String artifactSdmName) {
		return artifactSdmName;
	}

	public String getEntityNameHistorical(ArtifactDescriptor artifactDescriptor) {
		return getEntityNameHistorical(artifactDescriptor.getArtifactSdmName());
	}

	public String getEntityNameHistorical(String artifactSdmName) {
		// Built on getEntityName, so e.g. "service" becomes "serviceHistory", and any change to
		// the current name carries into the historical one.
		return getEntityName(artifactSdmName) + "History";
	}
}
