/*
 * Holds paired names for the artifact table and its id, owner and lowercase-owner columns: each
 * plain value names the database object, and each _HIBERNATE value names its mapped counterpart.
 */
package com.hp.systinet.platform.persistence;

public class PersistenceConstants {

  public static final String ARTIFACT_TABLE = "ry_resource";
  public static final String ARTIFACT_TABLE_HIBERNATE = "artifactBase";
  public static final String ARTIFACT_ID_COLUMN = "id";
  public static final String ARTIFACT_ID_COLUMN_HIBERNATE = "id";
  public static final String ARTIFACT_OWNER_COLUMN = "m_owner";
  public static final String ARTIFACT_OWNER_COLUMN_HIBERNATE = "_owner";
  public static final String ARTIFACT_OWNER_LOWERCASE_COLUMN = "m_ownerLowerCase";
  public static final String ARTIFACT_OWNER_LOWERCASE_COLUMN_HIBERNATE = "_ownerLowerCase";
}
