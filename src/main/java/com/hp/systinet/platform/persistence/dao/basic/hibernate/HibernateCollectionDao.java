/*
 * Looks up Collection entities through three named Hibernate queries, by name, by path, or by a
 * collection and document name pair that yields a Uuid. Each lookup returns the first row, or null
 * when there are none, and ignores any further rows. Save, update and remove hand the entity to
 * the generic CrudHibernateDao operations.
 */
package com.hp.systinet.platform.persistence.dao.basic.hibernate;

import com.hp.systinet.persistence.spring.dao.hibernate.CrudHibernateDao;
import com.hp.systinet.platform.domain.Collection;
import com.hp.systinet.platform.persistence.dao.basic.CollectionDao;
import com.hp.systinet.repository.sdm.properties.Uuid;

import java.util.List;

/**
 * Hibernate dao implementation for Collection class
 */
public class HibernateCollectionDao extends CrudHibernateDao<Collection> implements CollectionDao {

  /**
   * Query names are resolved against named queries in the Hibernate mapping, so renaming one here
   * requires a matching mapping entry.
   */
  private static final String QUERY_COLLECTION_BY_NAME_ID =
      "platform.collection.getCollectionByName";

  private static final String QUERY_COLLECTION_BY_PATH_ID =
        "platform.collection.getCollectionByPath";

  private static final String QUERY_UUID_BY_COLLECTION_DOCUMENT =
      "platform.collection.getUuidByCollectionAndDocument";

  public Collection getCollectionByName(String naturalKey) {
    // The query binds the single named parameter "name" to naturalKey.
    List queryResult = getHibernateTemplate().findByNamedQueryAndNamedParam(QUERY_COLLECTION_BY_NAME_ID, "name", naturalKey);
    return (Collection)(queryResult.size() > 0 ? queryResult.get(0) : null);
  }

  public Collection get(String path) {
    List queryResult = getHibernateTemplate().findByNamedQueryAndNamedParam(QUERY_COLLECTION_BY_PATH_ID, "path", path);
    return (Collection)(queryResult.size() > 0 ? queryResult.get(0) : null);
  }

  public Uuid getUuidByCollectionAndDocument(String collectionName, String documentName) {
    // The parameter names and values are matched by array position, so collectionName binds to
    // "collectionName" and documentName binds to "documentName".
    List queryResult = getHibernateTemplate().findByNamedQueryAndNamedParam(QUERY_UUID_BY_COLLECTION_DOCUMENT, new String[] {"collectionName", "documentName"}, new Object[] {collectionName, documentName});
    return (Uuid)(queryResult.size() > 0 ? queryResult.get(0) : null);
  }

  public void save(Collection collection) {
    super.save(collection);
  }

  public void update(Collection collection) {
    super.update(collection);
  }

  public void remove(Collection collection) {
    // Removal maps to the inherited delete operation.
    super.delete(collection);
  }
}
