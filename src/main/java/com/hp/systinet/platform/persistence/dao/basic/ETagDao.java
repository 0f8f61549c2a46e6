package com.hp.systinet.platform.persistence.dao.basic;

import com.hp.systinet.lang.Uuid;

import java.util.Set;

/**
 * Takes com.hp.systinet.lang.Uuid, a different type from the sdm.properties Uuid used by the other
 * DAOs here. The set-based updates return one ETag for the whole set, or null when nothing was
 * updated. The get methods read the database only and bypass global caches.
 */
public interface ETagDao {

  /**
   * returns ETag that belongs to the given artifact UUID according to the database. 
   * this method does not interact with the global caches (e.g. ProxyDumpContainer)
   * 
   * intended for internal use and for testing
   * 
   * @param artifactUUID
   * @return Artifact ETag or null if it does not exists in the database
   */
  String getArtifactETag(com.hp.systinet.lang.Uuid artifactUUID);

  /**
   * returns ETag that belongs to the given collection path according to the database. 
   * this method does not interact with the global caches (e.g. ProxyDumpContainer)
   * 
   * intended for internal use and for testing
   * 
   * @param collectionPath
   * @return Collection ETag or null if it does not exists in the database
   */
  String getCollectionETag(String collectionPath);
  
  /**
   * intended to be called over special JAX-RPC interface
   * 
   * @param artifactUUID
   * @return ETag or null if artifact does not exist in db
   */
  String updateArtifactETag(com.hp.systinet.lang.Uuid artifactUUID);
  
  /**
   * intended to be called over special JAX-RPC interface
   * 
   * @param artifactUUID
   */
  void deleteArtifactETag(com.hp.systinet.lang.Uuid artifactUUID);
  
  /**
   * intended to be called over special JAX-RPC interface
   * 
   * @param collectionPath 
   * @return ETag or null if collection does not exist in db
   */
  String updateCollectionETag(String collectionPath);
  
  /**
   * intended to be called over special JAX-RPC interface
   * 
   * @param collectionPath 
   */
  void deleteCollectionETag(String collectionPath);

  /**
   * update all the artifacts in the set
   * 
   * @param uuids
   * @return Artifact ETag or null if not updated
   */
  String updateArtifactETags(Set<Uuid> uuids);
  
  /**
   * update all the locations in the set
   * 
   * @param paths
   * @return Artifact ETag or null if not updated
   */
  String updateCollectionETags(Set<String> paths);

}
