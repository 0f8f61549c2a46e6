/*
 * Declares storage and lookup of DataRelation records: saving one, listing them by type or by
 * source UUID, purging them by UUID, and listing the target artifact UUIDs for a source.
 */
package com.hp.systinet.platform.persistence.dao.basic;

import com.hp.systinet.repository.sdm.properties.Uuid;
import com.hp.systinet.repository.structures.DataRelation;

import java.util.List;

/**
 * Access to {@link com.hp.systinet.repository.structures.DataRelation} for generic Data Relationships.
 */
public interface DataRelationDao {

  void saveDataRelation(DataRelation dataRelation);

  List<DataRelation> getDataRelations(String type);

  List<DataRelation> getDataRelations(Uuid sourceUuid);

  void purgeDataRelations(Uuid uuid);

  List<Uuid> getTargetArtifacts(Uuid sourceUuid);
}
