package com.hp.systinet.platform.persistence.dao.basic;

import com.hp.systinet.platform.domain.Collection;
import com.hp.systinet.repository.sdm.properties.Uuid;

/**
 * Lookups by name or by path. The Hibernate implementation returns null when nothing matches, and
 * the first row when several do.
 */
public interface CollectionDao {

  /**
   * intended to be called over special JAX-RPC interface
   *
   * @param name
   * @return
   */
  Collection getCollectionByName(String name);

  /**
   * intended to be called over special JAX-RPC interface
   *
   * @param path
   * @return
   */
  Collection get(String path);

  /**
   * intended to be called over special JAX-RPC interface
   *
   * @param collectionName
   * @param documentName
   * @return
   */
  Uuid getUuidByCollectionAndDocument(String collectionName, String documentName);

  /**
   * intended to be called over special JAX-RPC interface
   *
   * @param collection
   */
  void save(Collection collection);

  /**
   * intended to be called over special JAX-RPC interface
   *
   * @param collection
   */
  void update(Collection collection);

  /**
   * intended to be called over special JAX-RPC interface
   *
   * @param collection
   */
  void remove(Collection collection);

}
