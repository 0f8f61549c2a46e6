/*
 * Declares the persistence operations for relations between artifacts. It covers saving a relation
 * together with the SDM name of its owning base artifact, and reading a base artifact's incoming
 * or outgoing relations as of a date under a lifecycle view and root. It also covers removing,
 * deleting, undeleting and purging relations by Uuid, evicting a single relation, flushing, and
 * checking a Uuid for a single inversion relation.
 */
package com.hp.systinet.platform.persistence.dao.sdm.artifact;

import com.hp.systinet.platform.domain.DaoRelation;
import com.hp.systinet.repository.command.BaseCommand;
import com.hp.systinet.repository.sdm.ArtifactBase;
import com.hp.systinet.repository.sdm.properties.Uuid;
import com.hp.systinet.repository.structures.ArtifactPartSelector;

import java.util.Date;
import java.util.List;

/**
 * The data access object for Relations (Dao Relation Dao Entities).
 *
 */
public interface RelationDao {

    /**
     * Besides the relation, save receives the SDM name of the owning base artifact.
     */
    DaoRelation save(DaoRelation relation, String sdmName);

    void purgeRelations(List<Uuid> uuids);

    List<DaoRelation> getIncomingRelations(ArtifactBase artifactBase, Date date, BaseCommand.LifecycleView lifecycleView, Uuid lifecycleRootUuid);

    /**
     * Same lookup as the overload above, with an ArtifactPartSelector added; the outgoing lookups
     * below are split the same way.
     */
    List<DaoRelation> getIncomingRelations(ArtifactBase artifactBase, Date date, ArtifactPartSelector partSelector,
                                            BaseCommand.LifecycleView lifecycleView, Uuid lifecycleRootUuid);

    List<DaoRelation> getIncominRelationsByUuid(Uuid uuid);

    List<DaoRelation> getOutgoingRelations(ArtifactBase artifactBase, Date date, BaseCommand.LifecycleView lifecycleView, Uuid lifecycleRootUuid);

    List<DaoRelation> getOutgoingRelations(ArtifactBase artifactBase, Date date, ArtifactPartSelector partSelector,
                                           BaseCommand.LifecycleView lifecycleView, Uuid lifecycleRootUuid);

    void removeRelation(DaoRelation oppositeRelation, ArtifactBase artifactBase, Date obsoletedOn, boolean updateInPlace);

    void deleteRelations(List<Uuid> orphanedIds);

	/**
	 * Takes the same list of Uuids as deleteRelations, so a caller can reverse a deletion with
	 * that list.
	 */
	void undeleteRelations(List<Uuid> orphanedIds);

	void evictRelation(DaoRelation relation);

	void flush();
	
	Uuid existsSingleInversionRelation(Uuid uuid);
}
