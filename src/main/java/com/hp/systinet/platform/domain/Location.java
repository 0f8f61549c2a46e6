/*
 * Holds an artifact's path and uuid, flags telling whether the row is deleted and whether it comes
 * from history, and the time span that revision covered. It is a plain serializable bean of fields
 * and accessors; the two-argument constructor fills only path and uuid.
 */
package com.hp.systinet.platform.domain;

import com.hp.systinet.repository.sdm.properties.Uuid;

import java.io.Serializable;
import java.util.Date;

/**
 * Read-only view of an artifact's path, over current rows and history rows. Nothing writes it.
 * A historical row was current from revisionTimestamp to revisionTimestampTo.
 */
public class Location implements Serializable {

  private static final long serialVersionUID = 1L;

  private Long id;

  private String path;

  private Uuid uuid;

  private boolean deleted;

  /**
   * The class comment gives revisionTimestampTo a meaning only for rows where this flag is true.
   */
  private boolean historical;

  private Date revisionTimestamp;

  private Date revisionTimestampTo;

  public Location() {
  }

  /**
   * Leaves id null, both flags false and both timestamps null, so the bean reads as a current,
   * undeleted location until the setters change it.
   */
  public Location(String path, Uuid uuid) {
    this.path = path;
    this.uuid = uuid;
  }

  public Long getId() {
    return id;
  }

  public void setId(Long id) {
    this.id = id;
  }

  public String getPath() {
    return path;
  }

  public void setPath(String path) {
    this.path = path;
  }

  public Uuid getUuid() {
    return uuid;
  }

  public void setUuid(Uuid uuid) {
    this.uuid = uuid;
  }

  public boolean isDeleted() {
    return deleted;
  }

  public void setDeleted(boolean deleted) {
    this.deleted = deleted;
  }

  public boolean isHistorical() {
    return historical;
  }

  public void setHistorical(boolean historical) {
    this.historical = historical;
  }

  public Date getRevisionTimestamp() {
    return revisionTimestamp;
  }

  public void setRevisionTimestamp(Date revisionTimestamp) {
    this.revisionTimestamp = revisionTimestamp;
  }

  public Date getRevisionTimestampTo() {
    return revisionTimestampTo;
  }

  public void setRevisionTimestampTo(Date revisionTimestampTo) {
    this.revisionTimestampTo = revisionTimestampTo;
  }
}
