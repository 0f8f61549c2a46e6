/*
 * Finds path-to-UUID locations under collection paths by choosing one of several named Hibernate
 * queries from the arguments, such as current or historical (a non-null timeCut), hidden entries
 * included or not, and a deleted filter. Collection paths are turned into escaped LIKE patterns by
 * getQuotedCollectionPath, getCollectionPathLikePrefixed and quoteInternal before they are bound,
 * so literal '%', '_' and '\' in a path don't act as wildcards. Location entities are flattened
 * into (path, uuid) pairs by convertLocationsToPathUuidPairs, and the scan queries return a single
 * count that isLocationUsedAnywhere tests against zero.
 */
package com.hp.systinet.platform.persistence.dao.basic.hibernate;

import com.hp.systinet.lang.Pair;
import com.hp.systinet.persistence.spring.dao.hibernate.CrudHibernateDao;
import com.hp.systinet.platform.domain.Location;
import com.hp.systinet.platform.persistence.dao.basic.LocationDao;
import com.hp.systinet.repository.sdm.properties.Uuid;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang.Validate;

/**
 * Working with path-uuid pairs.
 */
public class HibernateLocationDao extends CrudHibernateDao<Location> implements LocationDao {
  /**
   * Each constant names a query in the Hibernate mapping, and the bound parameter names used below
   * must match those declared by the query.
   */
  private static final String QUERY_GET_BY_PATH = "platform.location.getByPath";
  private static final String QUERY_GET_BY_PATH_DELETED = "platform.location.getByPathDeleted";
  private static final String QUERY_GET_BY_PATH_HISTORICAL = "platform.location.getByPathHistorical";
  private static final String QUERY_GET_BY_PATH_HISTORICAL_DELETED = "platform.location.getByPathHistoricalDeleted";
  private static final String QUERY_GET_CHILDREN = "platform.location.getChildren";
  private static final String QUERY_GET_CHILDREN_HISTORICAL = "platform.location.getChildrenHistorical";
  private static final String QUERY_GET_CHILDREN_HIDDEN = "platform.location.getChildrenHidden";
  private static final String QUERY_GET_CONFLICTING_LOCATIONS = "platform.location.getConflictingLocations";

  private static final String QUERY_GET_CHILDREN_HISTORICAL_HIDDEN = "platform.location.getChildrenHistoricalHidden";
  private static final String QUERY_SCAN_CHILDREN = "platform.location.scanChildren";
  private static final String QUERY_SCAN_CHILDREN_HISTORICAL = "platform.location.scanChildrenHistorical";
  private static final String QUERY_SCAN_CHILDREN_UNDELETED = "platform.location.scanChildrenUndeleted";
  private static final String QUERY_SCAN_CHILDREN_HISTORICAL_UNDELETED = "platform.location.scanChildrenHistoricalUndeleted";
  
  /**
   * Path must not be null, timeCut and deletedFlag might be null.
   * A null timeCut searches current locations, otherwise historical ones;
   * a null deletedFlag does not filter by the deleted state of the artifact.
   */
  public List<Pair<String, Uuid>> getArtifactsOnPath(String path, Date timeCut, Boolean deletedFlag) {
    Validate.notNull(path);
    
    // The exact-path variant escapes only backslashes, not LIKE wildcards, so a path such as "a\b"
    // is bound as "a\\b".
    path = quote(path); 
    List<Location> result;
    // Four queries cover the combinations: a null timeCut with no deleted filter, a null timeCut
    // with the deleted filter, a timeCut with no filter, and a timeCut with the filter. Each adds
    // the "timestamp" or "deleted" parameter only when that value is given.
    if (timeCut == null) {
      if (deletedFlag == null) {
        result = getHibernateTemplate().findByNamedQueryAndNamedParam(QUERY_GET_BY_PATH, "path", path);
      } else {
        result = getHibernateTemplate().findByNamedQueryAndNamedParam(QUERY_GET_BY_PATH_DELETED, 
            new String[] { "path", "deleted" }, new Object[] { path, deletedFlag });
      }
    } else {
      if (deletedFlag == null) {
        result = getHibernateTemplate().findByNamedQueryAndNamedParam(QUERY_GET_BY_PATH_HISTORICAL,
            new String[] { "path", "timestamp" }, new Object[] { path, timeCut });
      } else {
        result = getHibernateTemplate().findByNamedQueryAndNamedParam(QUERY_GET_BY_PATH_HISTORICAL_DELETED,
            new String[] { "path", "timestamp", "deleted" }, new Object[] { path, timeCut, deletedFlag });
      }
    }
    return convertLocationsToPathUuidPairs(result);
  }
  
  public List<String> getConflictingLocations() {
    // Each result row is an array, and only its first column, the location path, is kept, with
    // repeats kept as returned.
    List<Object[]> lstOfArray = getHibernateTemplate().findByNamedQuery(QUERY_GET_CONFLICTING_LOCATIONS);
    List<String> retVal = new ArrayList<>(lstOfArray.size());
        
    for (Object[] objects : lstOfArray) {
       retVal.add((String) objects[0]);
    }
    
    return retVal;
  }
  
  public List<Pair<String, Uuid>> getNonDeletedChildren(String collectionPath, Date timeCut, boolean includeHidden) {
    Validate.notNull(collectionPath);

    // Example for "/a_b": locationLike is "/a\_b/_%", locationNotLike is "/a\_b/_%/_%", and
    // dotPrefixed is "/a\_b/.%". For the root "/", they are "/_%", "/_%/_%" and "/.%".
    String locationLike = getCollectionPathLikePrefixed(collectionPath);
    String locationNotLike = locationLike + "/_%";
    String dotPrefixed = getQuotedCollectionPath(collectionPath) + "/.%";
    List<Location> result;
    // When hidden entries are included, dotPrefixed is not bound at all, and the query variants
    // differ only in whether a timestamp parameter is added.
    if (includeHidden) {
      if (timeCut == null) {
        result = getHibernateTemplate().findByNamedQueryAndNamedParam(QUERY_GET_CHILDREN_HIDDEN,
            new String[] {"locationLike", "locationNotLike"},
            new Object[] {locationLike, locationNotLike});
      } else {
        result = getHibernateTemplate().findByNamedQueryAndNamedParam(QUERY_GET_CHILDREN_HISTORICAL_HIDDEN,
            new String[] {"locationLike", "locationNotLike", "timestamp" },
            new Object[] {locationLike, locationNotLike, timeCut });
      }
    } else {
      if (timeCut == null) {
        result = getHibernateTemplate().findByNamedQueryAndNamedParam(QUERY_GET_CHILDREN,
            new String[] {"locationLike", "locationNotLike", "dotPrefixed" },
            new Object[] {locationLike, locationNotLike, dotPrefixed });
      } else {
        result = getHibernateTemplate().findByNamedQueryAndNamedParam(QUERY_GET_CHILDREN_HISTORICAL,
            new String[] {"locationLike", "locationNotLike", "dotPrefixed", "timestamp" },
            new Object[] {locationLike, locationNotLike, dotPrefixed, timeCut });
      }
    }
    return convertLocationsToPathUuidPairs(result);
  }

  private List<Pair<String, Uuid>> convertLocationsToPathUuidPairs(List<Location> locations) {
    // The pairs keep the order of the query result, and an empty result gives an empty list.
    List<Pair<String, Uuid>> paths = new ArrayList<>(locations.size());
    for (Location loc : locations) {
      paths.add(new Pair<>(loc.getPath(), loc.getUuid()));
    }
    return paths;
  }
  
  /**
   * Checks whether any location lies under the given collection path.
   *
   * @param collectionPath
   * @param headOnly
   * @param onlyUndeleted
   * @return the usage of the location
   */
   public boolean isLocationUsedAnywhere(String collectionPath, boolean headOnly, boolean onlyUndeleted) {
       Validate.notNull(collectionPath);

       // The same child pattern as getNonDeletedChildren is used, so "/a" scans paths like "/a/_%"
       // at any depth.
       final String locationLike = getCollectionPathLikePrefixed(collectionPath);

       String queryName;
       
       // headOnly chooses between the current and historical scans, and onlyUndeleted chooses the
       // undeleted variant of either, which gives four query names.
       if (headOnly) {
           queryName = onlyUndeleted ? QUERY_SCAN_CHILDREN_UNDELETED : QUERY_SCAN_CHILDREN;
       } else {
           queryName = onlyUndeleted ? QUERY_SCAN_CHILDREN_HISTORICAL_UNDELETED : QUERY_SCAN_CHILDREN_HISTORICAL;
       }
       
       final List<Object> result = getHibernateTemplate().findByNamedQueryAndNamedParam(queryName, "locationLike", locationLike);

       // Each scan query returns one row holding a Long count, and any count above zero means the
       // path is in use.
       return  (Long) result.get(0) > 0;
   }

  /**
   * Preconditions are a non-null, non-empty path that starts with '/' and has no trailing '/'
   * unless it is exactly "/". For example, "/a/" fails, but "/" passes.
   */
  private String getQuotedCollectionPath(String collectionPath) {
    Validate.notNull(collectionPath);
    Validate.isTrue(collectionPath.length() > 0);
    Validate.isTrue(collectionPath.charAt(0) == '/');
    Validate.isTrue(collectionPath.length() == 1 || !collectionPath.endsWith("/"));

    String quoted;
    if ("/".equals(collectionPath)) {
     quoted = "";//if you are searching for children of the root collection, it can not have like %, it would resolve to % and match all the artifacts in the db
    } else {
     // Example: "/50%_off" becomes "/50\%\_off", so both characters match literally in a LIKE
     // pattern.
     quoted = quoteLike(collectionPath);
    }
    
    return quoted;
  }

  private String getCollectionPathLikePrefixed(String collectionPath) {
    // The suffix "/_%" requires a slash followed by at least one character, so the collection path
    // itself never matches, only entries under it.
    return getQuotedCollectionPath(collectionPath) + "/_%";
  }
  
  /**
   * Dispatches to LIKE escaping when like is true, and to backslash-only escaping otherwise.
   */
  protected String quote(String str, boolean like) {
    if (like) {
      return quoteLike(str);
    } else {
      return quote(str);
    }
  }

  private String quote(String str) {
    return quoteInternal(str, false);
  }

  private String quoteLike(String str) {
    return quoteInternal(str, true);
  }

  private String quoteInternal(String str, boolean quoteLike) {
    // The buffer starts five characters larger than the input for escapes, and it grows as needed
    // beyond that.
    StringBuffer sb = new StringBuffer(str.length() + 5);

    for (int i = 0; i < str.length(); i++) {
      char ch = str.charAt(i);
      // Backslashes are doubled in both modes, because the backslash is the escape character added
      // before '%' and '_'. Example in LIKE mode: "a_b\c" becomes "a\_b\\c".
      if (ch == '\\') {
        sb.append("\\\\");
      } else if (quoteLike) {
        if (ch == '%') {
          sb.append("\\%");
        } else if (ch == '_') {
          sb.append("\\_");
        } else {
          sb.append(ch);
        }
      } else {
        sb.append(ch);
      }
    }
    return sb.toString();
  }
}
