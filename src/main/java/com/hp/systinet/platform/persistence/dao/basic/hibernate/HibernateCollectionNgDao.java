/*
 * Stores CollectionNg records while translating the root collection between its public form and
 * its database form. Callers see the root with an empty path and name and a null parent path, but
 * in the database it is stored under "ROOT", with "ROOT" as the parent path of its direct
 * children. get and getChildren turn loaded rows back to the public form. save, update and remove
 * turn the given object into the database form before they hand it to CrudHibernateDao. Both
 * conversions change the object in place.
 */
package com.hp.systinet.platform.persistence.dao.basic.hibernate;

import com.hp.systinet.persistence.spring.dao.hibernate.CrudHibernateDao;
import com.hp.systinet.platform.domain.CollectionNg;
import com.hp.systinet.platform.persistence.dao.basic.CollectionNgDao;

import java.util.List;

import org.apache.commons.lang.Validate;

public class HibernateCollectionNgDao extends CrudHibernateDao<CollectionNg>
    implements CollectionNgDao {

  private static final String QUERY_GET_BY_PATH = "platform.collectionNg.getByPath";
  private static final String QUERY_GET_CHILDREN = "platform.collectionNg.getChildren";
  /**
   * The public root values are both empty strings, and ROOT_COLLECTION_DB_NAME serves as both the
   * stored path and the stored name of the root.
   */
  static final String ROOT_COLLECTION_PUBLIC_NAME = "";
  static final String ROOT_COLLECTION_PUBLIC_PATH = "";
  static final String ROOT_COLLECTION_DB_NAME = "ROOT";

  /**
   * The root collection is stored in the DB is stored under different path than the public one. Root public path is "" whereas root path as stored in the DB is "ROOT". 
   * 
   * @param path
   * @return a database representation of the <code>path</code>
   */
  private static String handlePublic2Db(String path) {
    // The root is matched by exact equality only, so "" becomes "ROOT" and any other path, such as
    // "x", is passed through unchanged.
    Validate.notNull(path);

    if (path.equals(ROOT_COLLECTION_PUBLIC_PATH))
      return ROOT_COLLECTION_DB_NAME;
    else
      return path;
  }
  
  /**
   * Root collection gets a special treatment
   * @param collection
   */
  private static void handlePublic2Db(CollectionNg collection) {
    // A null or empty parent path becomes "ROOT", so a collection saved with no parent sits under
    // the root in the database. The path must be non-null, because its length is read.
    if (collection != null) {
      if (collection.getParentPath() != null) {
        if (collection.getParentPath().length() == 0)
          collection.setParentPath(ROOT_COLLECTION_DB_NAME);
      } else {
        collection.setParentPath(ROOT_COLLECTION_DB_NAME);
      }

      // Only the root has an empty path, so only the root is renamed to "ROOT" in both path and
      // name.
      if (collection.getPath().length() == 0) {
        collection.setPath(ROOT_COLLECTION_DB_NAME);
        collection.setName(ROOT_COLLECTION_DB_NAME);
      }
    }
  }
  
  /**
   * Root collection gets a special treatment
   * @param collection
   */
  private static void handleDb2Public(CollectionNg collection) {
    // This expects non-null parent and path values, as loaded rows are assumed to carry them after
    // handlePublic2Db.
    if (collection!=null) {
      if (collection.getParentPath().equals(ROOT_COLLECTION_DB_NAME))
        collection.setParentPath(ROOT_COLLECTION_PUBLIC_NAME);

      // This runs after the parent check, so the root ends with a null parent path even though its
      // stored parent value was first rewritten.
      if (collection.getPath().equals(ROOT_COLLECTION_DB_NAME)) {
        collection.setName(ROOT_COLLECTION_PUBLIC_NAME);
        collection.setPath(ROOT_COLLECTION_PUBLIC_PATH);
        collection.setParentPath(null);
      }
    }
  }
  
  public boolean exists(String path) {
    Validate.notNull(path);
    
    // Existence is a full get, so the root translation applies and "" checks the "ROOT" row.
    CollectionNg coll = get(path);
    return coll != null;
  }

  public CollectionNg get(String path) {
    Validate.notNull(path);

    // The public root path is translated before the query, because the root row is stored under
    // "ROOT".
    path = handlePublic2Db(path);

    List queryResult = getHibernateTemplate().findByNamedQueryAndNamedParam(QUERY_GET_BY_PATH, "path", path);
    // Only the first matching row is used, and no match yields null, which handleDb2Public
    // tolerates.
    CollectionNg coll = queryResult.isEmpty() ? null : (CollectionNg) queryResult.get(0);
    handleDb2Public(coll);

    return coll;
  }

  public List<CollectionNg> getChildren(String parentPath) {
    
    // The parent path goes to the query untranslated, and each returned entity is converted to
    // public form in place before the same list is returned.
    List queryResult = getHibernateTemplate().findByNamedQueryAndNamedParam(QUERY_GET_CHILDREN, "parentPath", parentPath);
    for (Object queryResultItem : queryResult) {
      CollectionNg collectionNg = (CollectionNg) queryResultItem;
      handleDb2Public(collectionNg);
    }
    return queryResult;
  }

  public void save(CollectionNg collection) {
    Validate.notNull(collection);

    // The caller's object is modified in place, so after this call a root collection holds "ROOT"
    // in its path and name fields.
    handlePublic2Db(collection);
    super.save(collection);
  }

  public void update(CollectionNg collection) {
    Validate.notNull(collection);

    handlePublic2Db(collection);
    super.update(collection);
  }

  public void remove(CollectionNg collection) {
    Validate.notNull(collection);

    handlePublic2Db(collection);
    super.delete(collection);
  }
}
