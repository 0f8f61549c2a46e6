package com.hp.systinet.platform.persistence.dao.basic;

import com.hp.systinet.platform.domain.CollectionNg;

import java.util.List;

/**
 * Paths are in public form, where the root is the empty string. HibernateCollectionNgDao stores
 * the root under ROOT.
 */
public interface CollectionNgDao {

  /**
   * intended to be called over special JAX-RPC interface
   *
   * @param path
   * @return collection null if not exists
   */
  CollectionNg get(String path);
  /**
   * True exactly when get(path) returns non-null.
   */
  boolean exists(String path);

  /**
   * intended to be called over special JAX-RPC interface
   *
   *
   * @param parentPath
   * @return
   */
  List<CollectionNg> getChildren(String parentPath);

  /**
   * intended to be called over special JAX-RPC interface
   *
   * @param collectionNg
   */
  void save(CollectionNg collectionNg);

  /**
   * intended to be called over special JAX-RPC interface
   *
   * @param collectionNg
   */
  void update(CollectionNg collectionNg);

  /**
   * intended to be called over special JAX-RPC interface
   *
   * @param collectionNg
   */
  void remove(CollectionNg collectionNg);

}
