package com.hp.systinet.platform.domain;

import java.io.Serializable;

/**
 * A collection of documents, looked up by name or by path (see HibernateCollectionDao).
 */
public class Collection implements Serializable {

  private static final long serialVersionUID = 1L;

  private Long id;

  private String name;

  private String path;

  public Collection() {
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
}
