package com.hp.systinet.platform.persistence.dao.basic;

import com.hp.systinet.repository.structures.ArtifactType;

/**
 * DAO object for artifact types CRUD operations.
 */
public interface ArtifactTypeDao {

  /**
   * Gets artifact type by its ID.
   * intended to be called over special JAX-RPC interface
   * this interface is also exposed as REST interface
   * @param id id of the artifact type.
   * @return artifact type associated with given ID.
   */
  ArtifactType get(String id);

  /**
   * Updates existing or creates new artifact type.
   * intended to be called over special JAX-RPC interface
   * this interface is also exposed as REST interface
   * @param artifactType artifact type that should be updated or created
   * @return updated or newly created artifact
   */
  ArtifactType merge(ArtifactType artifactType);
}
