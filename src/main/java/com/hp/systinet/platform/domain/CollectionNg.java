package com.hp.systinet.platform.domain;

import java.io.Serializable;

/**
 * A node of the collection tree. The root is stored with path, name and parentPath "ROOT"; the
 * DAO shows it to callers as "" (see HibernateCollectionNgDao).
 */
public class CollectionNg implements Serializable {

  private static final long serialVersionUID = 1L;

  private Long id;

  private String name;

  private String path;

  private String parentPath;

  public CollectionNg() {
  }

  public CollectionNg(Long id, String name, String path, String parentPath) {
    this.id = id;
    this.name = name;
    this.path = path;
    this.parentPath = parentPath;
  }

  public Long getId() {
    return id;
  }

  public void setId(Long id) {
    this.id = id;
  }

  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }

  public String getPath() {
    return path;
  }

  public void setPath(String path) {
    this.path = path;
  }

  public String getParentPath() {
    return parentPath;
  }

  public void setParentPath(String parentPath) {
    this.parentPath = parentPath;
  }
}
