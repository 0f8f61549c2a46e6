package com.hp.systinet.platform.persistence.dao.basic;

import com.hp.systinet.lang.Pair;
import com.hp.systinet.repository.sdm.properties.Uuid;

import java.util.Date;
import java.util.List;

/**
 * Collection paths start with '/' and have no trailing slash unless they are the root "/"; the
 * Hibernate implementation rejects anything else. A null timeCut means current locations, a
 * non-null one historical locations. Results are (path, uuid) pairs in query order.
 */
public interface LocationDao {

  /**
   * intended to be called over special JAX-RPC interface
   * 
   * @param collectionPath
   * @param includeHidden return hidden nodes as well if true
   * @param timeCut Historical locations. Current locations if null 
   * @return List of children artifacts uuids
   */
  List<Pair<String, Uuid>> getNonDeletedChildren(String collectionPath, Date timeCut, boolean includeHidden);
   
  /**
   * Get artifacts on the given path. Used for both historical and non-historical purposes.
   *  
   * Intended to be called from within the CollectionMirror over special JAX-RPC interface.
   *   
   * @param collectionPath
   * @param timeCut null for non-historical
   * @return List\<Pair(path, uuid)\>
   */
  List<Pair<String, Uuid>> getArtifactsOnPath(String collectionPath, Date timeCut, Boolean deleted);


  /**
   * Returns a list of (non-undeleted) conflicting location.
   * 
   * /xx/collection "contains" the collection /xx/collection/child and vice
   * versa.
   * 
   * @return list of locations (non-distinct) which has a "containing"
   *         collection.
   */
  List<String> getConflictingLocations();

  /**
   * 
   * @param collectionPath
   * @param headOnly check current locations only if true, historical ones otherwise
   * @param onlyUndeleted check undeleted artifacts only if true
   * @return true if any location lies under the given collection path
   */
  boolean isLocationUsedAnywhere(String collectionPath, boolean headOnly, boolean onlyUndeleted);

}
