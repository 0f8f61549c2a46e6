/*
 * Exposes artifact type reads and merges through ArtifactTypeDao by handing each call straight to
 * the generic CrudHibernateDao for ArtifactType. It also carries table and column name constants
 * with the same values as those in PersistenceConstants.
 */
package com.hp.systinet.platform.persistence.dao.basic.hibernate;

import com.hp.systinet.persistence.spring.dao.hibernate.CrudHibernateDao;
import com.hp.systinet.platform.persistence.dao.basic.ArtifactTypeDao;
import com.hp.systinet.repository.structures.ArtifactType;

public class HibernateArtifactTypeDao extends CrudHibernateDao<ArtifactType> implements ArtifactTypeDao {
  /**
   * Each plain name refers to a database table or column, and each _HIBERNATE name refers to its
   * mapped counterpart.
   */
  public static final String ARTIFACT_TABLE = "ry_resource";
  public static final String ARTIFACT_TABLE_HIBERNATE = "artifactBase";
  public static final String ARTIFACT_ID_COLUMN = "id";
  public static final String ARTIFACT_ID_COLUMN_HIBERNATE = "id";
  public static final String ARTIFACT_OWNER_COLUMN = "m_owner";
  public static final String ARTIFACT_OWNER_COLUMN_HIBERNATE = "_owner";
  public static final String ARTIFACT_OWNER_LOWERCASE_COLUMN = "m_ownerLowerCase";
  public static final String ARTIFACT_OWNER_LOWERCASE_COLUMN_HIBERNATE = "_ownerLowerCase";

  @Override
  public ArtifactType get(String id) {
    // The override adds nothing beyond binding the inherited lookup to the interface method.
    return super.get(id);
  }

  @Override
  public ArtifactType merge(ArtifactType artifactType) {
    return super.merge(artifactType);
  }
}
