package com.hp.systinet.platform.domain;

import com.hp.systinet.repository.sdm.properties.Uuid;

import java.io.Serializable;
import java.util.Date;

/**
 * A relation between two artifacts as stored by HibernateRelationDao (entity name
 * <code>daoRelation</code>). Sources and targets are kept by local id; the uuids, sdm names and
 * model names of the ends are filled in by the DAO, and only the target uuid is persistent.
 */
public class DaoRelation implements Serializable {

  private static final long serialVersionUID = 1L;

  /**
   * State of a relation's target side. Every relation needs one: a caller stores a new relation
   * as <code>current</code>, or as <code>exact</code> to bind it to one revision of the target.
   */
  public enum RelationState {
    /** Live and following the target's latest revision; closed when the relation is removed. */
    current,
    /** Bound to one revision of the target, the one in targetRevision. */
    exact,
    /** Closed by the removal of the relation; targetRevisionTo holds the target's last revision. */
    closed
  }

  private Long id;

  private Long sourceId;

  private Long targetId;

  private Uuid targetUuid;

  private String type;

  private Date createdOn;

  private Date obsoletedOn;

  private boolean obsolete;

  private boolean deleted;

  private boolean targetDeleted;

  private RelationState relationState;

  private String targetPath;

  private Integer targetRevision;

  /** 0 while the source side is open. */
  private Integer sourceRevisionTo = 0;

  /** 0 while the target side is open. */
  private Integer targetRevisionTo = 0;

  private Uuid sourceUuid;

  private String sourceSdmName;

  private String sourceModelName;

  private String targetSdmName;

  private String targetModelName;

  public DaoRelation() {
  }

  public Long getId() {
    return id;
  }

  public void setId(Long id) {
    this.id = id;
  }

  public Long getSourceId() {
    return sourceId;
  }

  public void setSourceId(Long sourceId) {
    this.sourceId = sourceId;
  }

  public Long getTargetId() {
    return targetId;
  }

  public void setTargetId(Long targetId) {
    this.targetId = targetId;
  }

  public Uuid getTargetUuid() {
    return targetUuid;
  }

  public void setTargetUuid(Uuid targetUuid) {
    this.targetUuid = targetUuid;
  }

  /**
   * @return the relation property name prefixed with its namespace, e.g.
   *         <code>{http://systinet.com/2005/05/soa/model/property}endpoints</code>
   */
  public String getType() {
    return type;
  }

  public void setType(String type) {
    this.type = type;
  }

  /**
   * @return the type without its <code>{namespace}</code> prefix, or null when no type is set
   */
  public String getPropertyName() {
    if (type == null) {
      return null;
    }
    return type.substring(type.indexOf('}') + 1);
  }

  public Date getCreatedOn() {
    return createdOn;
  }

  public void setCreatedOn(Date createdOn) {
    this.createdOn = createdOn;
  }

  public Date getObsoletedOn() {
    return obsoletedOn;
  }

  public void setObsoletedOn(Date obsoletedOn) {
    this.obsoletedOn = obsoletedOn;
  }

  public boolean isObsolete() {
    return obsolete;
  }

  public void setObsolete(boolean obsolete) {
    this.obsolete = obsolete;
  }

  public boolean isDeleted() {
    return deleted;
  }

  public void setDeleted(boolean deleted) {
    this.deleted = deleted;
  }

  public boolean isTargetDeleted() {
    return targetDeleted;
  }

  public void setTargetDeleted(boolean targetDeleted) {
    this.targetDeleted = targetDeleted;
  }

  public RelationState getRelationState() {
    return relationState;
  }

  public void setRelationState(RelationState relationState) {
    this.relationState = relationState;
  }

  public String getTargetPath() {
    return targetPath;
  }

  public void setTargetPath(String targetPath) {
    this.targetPath = targetPath;
  }

  public Integer getTargetRevision() {
    return targetRevision;
  }

  public void setTargetRevision(Integer targetRevision) {
    this.targetRevision = targetRevision;
  }

  public Integer getSourceRevisionTo() {
    return sourceRevisionTo;
  }

  public void setSourceRevisionTo(Integer sourceRevisionTo) {
    this.sourceRevisionTo = sourceRevisionTo;
  }

  public Integer getTargetRevisionTo() {
    return targetRevisionTo;
  }

  public void setTargetRevisionTo(Integer targetRevisionTo) {
    this.targetRevisionTo = targetRevisionTo;
  }

  public Uuid getSourceUuid() {
    return sourceUuid;
  }

  public void setSourceUuid(Uuid sourceUuid) {
    this.sourceUuid = sourceUuid;
  }

  public String getSourceSdmName() {
    return sourceSdmName;
  }

  public void setSourceSdmName(String sourceSdmName) {
    this.sourceSdmName = sourceSdmName;
  }

  public String getSourceModelName() {
    return sourceModelName;
  }

  public void setSourceModelName(String sourceModelName) {
    this.sourceModelName = sourceModelName;
  }

  public String getTargetSdmName() {
    return targetSdmName;
  }

  public void setTargetSdmName(String targetSdmName) {
    this.targetSdmName = targetSdmName;
  }

  public String getTargetModelName() {
    return targetModelName;
  }

  public void setTargetModelName(String targetModelName) {
    this.targetModelName = targetModelName;
  }
}
