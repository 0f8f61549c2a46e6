/*
 * Reads and writes relation rows between repository artifacts through Hibernate, using the mapped
 * entities daoRelation and artifactBase. Every read path ends in getRelations, which finds the
 * artifact's current local id and turns a revision or time into one effective date with
 * convertRevisionToDate. It then queries daoRelation and fills in the uuid, SDM name and model of
 * both ends through artifactDao. save fills missing ids and target details and checks the inverse
 * cardinality before writing, flushing and evicting the row. Bulk HQL statements flag or purge
 * every relation of an artifact by uuid. artifactDao and artifactRegistry must be injected, while
 * lifecycleSliceResolver is needed only for the LAST_APPROVED view.
 */
package com.hp.systinet.platform.persistence.dao.sdm.artifact.hibernate;

import com.hp.systinet.lang.Triplet;
import com.hp.systinet.persistence.spring.dao.hibernate.CrudHibernateDao;
import com.hp.systinet.platform.domain.DaoRelation;
import com.hp.systinet.platform.persistence.RepositoryPersistenceException;
import com.hp.systinet.platform.persistence.dao.sdm.artifact.ArtifactDao;
import com.hp.systinet.platform.persistence.dao.sdm.artifact.RelationDao;
import com.hp.systinet.platform.persistence.l10n.L10nRepositoryPersistence;
import com.hp.systinet.platform.sdm.impl.ArtifactBaseImpl;
import com.hp.systinet.platform.sdm.internal.SdmGoofer;
import com.hp.systinet.repository.command.BaseCommand;
import com.hp.systinet.repository.exceptions.RelationDuplicityException;
import com.hp.systinet.repository.exceptions.RelationDuplicityInfo;
import com.hp.systinet.repository.sdm.ArtifactBase;
import com.hp.systinet.repository.sdm.ArtifactRegistry;
import com.hp.systinet.repository.sdm.desc.PropertyDescriptor;
import com.hp.systinet.repository.sdm.properties.Uuid;
import com.hp.systinet.repository.sdm.propertytypes.DocumentRelationship;
import com.hp.systinet.repository.slices.LifecycleSliceResolver;
import com.hp.systinet.repository.structures.ArtifactPartSelector;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang.Validate;
import org.hibernate.criterion.DetachedCriteria;
import org.hibernate.criterion.Disjunction;
import org.hibernate.criterion.Projections;
import org.hibernate.criterion.Restrictions;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Required;

/**
 * Although the generic type is DocumentRelationship, every criteria and HQL statement names the
 * entities by the strings daoRelation and artifactBase, and the rows handled are DaoRelation
 * objects.
 */
public class HibernateRelationDao extends CrudHibernateDao<DocumentRelationship> implements RelationDao {


    /**
     * Prepended to an outgoing relation property name to form the value kept in a relation row's
     * type column; existsSingleInversionRelation reverses this by cutting everything up to the
     * first closing brace.
     */
    private static final String RTYPE_PREFIX = "{http://systinet.com/2005/05/soa/model/property}";

    /**
     * Used to reload artifacts by uuid and revision and to map between uuids, local ids, SDM names
     * and model ids.
     */
    private ArtifactDao artifactDao;

    /**
     * Gives the artifact descriptors used to find relation properties, their inverses and their
     * cardinality.
     */
    private ArtifactRegistry artifactRegistry;

    /**
     * Optional bean, dereferenced only when the LAST_APPROVED lifecycle view is requested.
     */
    @Autowired(required = false)
    private LifecycleSliceResolver lifecycleSliceResolver = null;

    /**
     * Sets the deleted flag on every relation whose source row belongs to the uuid; the exists
     * test matches any artifactBase row carrying that uuid, so all of its revision rows count.
     */
    final String HQL_UPDATE_OUTGOING = "update daoRelation r set deleted=:deleted where exists (from artifactBase ab where ab._uuid=:uuid and ab._localId=r.sourceId)";
    /**
     * Same match as above but on the target end, setting targetDeleted so incoming rows keep
     * existing while showing their target is gone.
     */
    final String HQL_UPDATE_INCOMING = "update daoRelation r set targetDeleted=:targetDeleted where exists (from artifactBase ab where ab._uuid=:uuid and ab._localId=r.targetId)";
    /**
     * Physically removes outgoing rows, used by purgeRelations instead of flagging them.
     */
    final String HQL_DELETE_OUTGOING = "delete from daoRelation r where exists (from artifactBase ab where ab._uuid=:uuid and ab._localId=r.sourceId)";

    /**
     * Without a part selector no type filter is applied, so all incoming relation types are
     * returned.
     */
    public List<DaoRelation> getIncomingRelations(ArtifactBase artifact, Date time, BaseCommand.LifecycleView lifecycleView, Uuid lifecycleRootUuid) {
        return getRelations(artifact, time, false, null, lifecycleView, lifecycleRootUuid);
    }

    public List<DaoRelation> getIncomingRelations(ArtifactBase artifact, Date time, ArtifactPartSelector artifactPartSelector, BaseCommand.LifecycleView lifecycleView, Uuid lifecycleRootUuid) {
        return getIncomingOutgoingRelations(artifact, time, artifactPartSelector, false, lifecycleView, lifecycleRootUuid);
    }

    public List<DaoRelation> getOutgoingRelations(ArtifactBase artifact, Date time, BaseCommand.LifecycleView lifecycleView, Uuid lifecycleRootUuid) {
        return getRelations(artifact, time, true, null, lifecycleView, lifecycleRootUuid);
    }

    public List<DaoRelation> getOutgoingRelations(ArtifactBase artifact, Date time, ArtifactPartSelector artifactPartSelector, BaseCommand.LifecycleView lifecycleView, Uuid lifecycleRootUuid) {
        return getIncomingOutgoingRelations(artifact, time, artifactPartSelector, true, lifecycleView, lifecycleRootUuid);
    }

    /**
     * ALL_PROPERTIES and RELATIONS need no filter and fall through to an unfiltered query. For any
     * other selector, the relation descriptors seen from this side are kept only when the selector
     * names them. Because rows store their type under the source-side property name, an incoming
     * descriptor is mapped to its inverse name. If no name survives, the empty list is handled by
     * getRelations like null, so no type filter is added.
     */
    protected List<DaoRelation> getIncomingOutgoingRelations(ArtifactBase artifact, Date time, ArtifactPartSelector artifactPartSelector, boolean outgoing, BaseCommand.LifecycleView lifecycleView, Uuid lifecycleRootUuid) {
        Validate.notNull(artifactPartSelector);
        if (artifactPartSelector != ArtifactPartSelector.ALL_PROPERTIES && artifactPartSelector != ArtifactPartSelector.RELATIONS) {
            List<PropertyDescriptor> relationDescriptors = artifact.getArtifactDescriptor().enumerateRelations(!outgoing);
            List<String> relationNames = new LinkedList<String>();

            List<String> selectorPties = artifactPartSelector.evaluatePropertiesNames(artifact.getArtifactDescriptor());
            for (PropertyDescriptor relationDescriptor : relationDescriptors) {
                if (selectorPties.contains(relationDescriptor.getPropertyName())) {
                    relationNames.add(outgoing ? relationDescriptor.getPropertyName() : relationDescriptor.getInversePropertyDescriptor().getPropertyName());
                }
            }
            return getRelations(artifact, time, outgoing, relationNames, lifecycleView, lifecycleRootUuid);
        }
        return getRelations(artifact, time, outgoing, null, lifecycleView, lifecycleRootUuid);
    }

    private String getRelationTypePropVal (String outgoingRelationName) {
        return RTYPE_PREFIX + outgoingRelationName;
    }

    /**
     * Matches only on the stored targetUuid column, with no obsolete or deleted filter and without
     * filling in the ends the way getRelations does.
     */
    public List<DaoRelation> getIncominRelationsByUuid(Uuid uuid) {
        DetachedCriteria cr = createDetachedCriteria("daoRelation");
        cr.add(Restrictions.eq("targetUuid", uuid));
        return getHibernateTemplate().findByCriteria(cr);

    }

    /**
     * Relation rows link local ids, not uuids, so the id of the latest stored artifact is needed
     * even when an older revision was passed in.
     */
    private List<DaoRelation> getRelations(ArtifactBase artifact, Date time, boolean outgoing, List<String> outgoingRelationNames, BaseCommand.LifecycleView lifecycleView, Uuid lifecycleRootUuid) {
        // If we have not the last revision of the artifact, we have to retrieve last version from DB.
        ArtifactBase actualArtifact = artifact;
        // A null flag is treated like false, so any artifact not positively marked as the last
        // revision is reloaded.
        if (!Boolean.TRUE.equals(SdmGoofer.is_lastRevision(artifact))) {
            actualArtifact = artifactDao.get(artifact.get_uuid(),
                    new ArtifactPartSelector(),null,null, "artifactBase");
        }

        long localId = SdmGoofer.getLocalId(actualArtifact);
        // A present id, when set, replaces the local id as the key the relation rows are matched
        // on.
        if (((ArtifactBaseImpl) actualArtifact).get_presentId() != null) {
            localId = ((ArtifactBaseImpl) actualArtifact).get_presentId();
        }

        // The revision of the artifact that was passed in is used, not that of the reloaded one,
        // so the date reflects the requested revision.
        Date exactDate = convertRevisionToDate(artifact.get_uuid(), actualArtifact, artifact.get_revision(), time);

        List<DaoRelation> relations = null;

        DetachedCriteria cr = createDetachedCriteria("daoRelation");

        if (lifecycleView == null) {

            if (outgoing) {
                cr.add(Restrictions.eq("sourceId", localId));
            } else {
                cr.add(Restrictions.eq("targetId", localId));
            }

            // With no date only current rows are kept. With a date, a row counts if it was created
            // by then and was either never obsoleted or obsoleted strictly after it; a row
            // obsoleted exactly at that date is excluded.
            if (exactDate == null) {
                cr.add(Restrictions.eq("obsolete", false));
            } else {
                cr.add(Restrictions.le("createdOn", exactDate));
                cr.add(Restrictions.or(Restrictions.eq("obsolete", false), Restrictions.gt("obsoletedOn", exactDate)));
            }

            // Incoming rows from deleted sources are dropped, and exact relations are kept only
            // when they point at this artifact's revision, while other states match any revision.
            if (!outgoing) {
                cr.add(Restrictions.eq("deleted", false));
                cr.add(Restrictions.or(
                        Restrictions.not(Restrictions.eq("relationState", DaoRelation.RelationState.exact)),
                        Restrictions.eq("targetRevision", artifact.get_revision())));
            }

            // Builds type = prefix+name OR ... for each requested name; a null or empty list
            // leaves the type unrestricted.
            if(outgoingRelationNames!=null && !outgoingRelationNames.isEmpty()) {
              Disjunction rTypeCriterion =  Restrictions.disjunction();
              for(String outRelName: outgoingRelationNames) {
                  rTypeCriterion.add(Restrictions.eq("type",  getRelationTypePropVal(outRelName)));
              }
              cr.add(rTypeCriterion);
            }

        } else {
            if (lifecycleView.equals(BaseCommand.LifecycleView.LAST_APPROVED)) {
                // The resolver may return null to signal that nothing qualifies; the end
                // restriction is added only to a non-null criteria.
                cr = lifecycleSliceResolver.getAllRelationsApproval(cr, localId, artifact.get_revision(), time);
                if (cr != null) {
                    if (outgoing) {
                        cr.add(Restrictions.eq("sourceId", localId));
                    } else {
                        cr.add(Restrictions.eq("targetId", localId));
                    }
                }
            }
        }


        if (cr != null) {
            relations = getHibernateTemplate().findByCriteria(cr);
        } else {
            // A null criteria yields an empty list, so callers never get null from this path.
            relations = new ArrayList<DaoRelation>();
        }


        if (relations == null || relations.isEmpty()) {
            return relations;
        }

        // Collects the local id of the opposite end of each row so all ends are resolved in one
        // artifactDao call.
        List<Long> localIds = new LinkedList<Long>();
        for (DaoRelation relation : relations) {
            if (outgoing) {
                localIds.add(relation.getTargetId());
            } else {
                localIds.add(relation.getSourceId());
            }
        }
        // resolve local ids of the other ends to uuid, sdm name and model id
        Map<Long, Triplet<Uuid, String, String>> localIdToUuidSdmNameModelId = artifactDao.localIdToUuidSdmNameAndModelId(localIds);
        for (DaoRelation relation : relations) {
            if (outgoing) {
                // For outgoing rows the source is the artifact itself, so its own uuid, SDM name
                // and model are copied rather than looked up.
                relation.setSourceUuid(artifact.get_uuid());
                relation.setSourceSdmName(artifact.get_artifactSdmName());
                relation.setSourceModelName(artifact.get_modelId());
                Triplet<Uuid, String, String> triplet = localIdToUuidSdmNameModelId.get(relation.getTargetId());
                // Target uuid may not exist in local context if it is trashed
                if (triplet != null) {
                  relation.setTargetSdmName(triplet.getSecond());
                  relation.setTargetModelName(triplet.getThird());
                }

            } else {
                relation.setTargetUuid(artifact.get_uuid());
                relation.setTargetSdmName(artifact.get_artifactSdmName());
                relation.setTargetModelName(artifact.get_modelId());
                Triplet<Uuid, String, String> triplet = localIdToUuidSdmNameModelId.get(relation.getSourceId());
                // Incoming rows take the source uuid, SDM name and model from the looked-up
                // triplet, whose values are first, second and third respectively.
                relation.setSourceUuid(triplet.getFirst());
                relation.setSourceSdmName(triplet.getSecond());
                relation.setSourceModelName(triplet.getThird());
            }
        }

        return relations;
    }

    /**
     * Outgoing rows are deleted outright while incoming ones are only flagged targetDeleted;
     * unlike deleteRelations there is no flush here.
     */
    public void purgeRelations(List<Uuid> uuids) {
        for (Uuid uuid : uuids) {
            getSession().createQuery(HQL_DELETE_OUTGOING).setParameter("uuid", uuid).executeUpdate();
            getSession().createQuery(HQL_UPDATE_INCOMING).setParameter("targetDeleted", true).setParameter("uuid", uuid).executeUpdate();
        }
    }

    /**
     * Returns null only when both revision and date are absent, and the date unchanged when only
     * the date is given. For the latest revision it returns the later of the revision timestamp
     * and the date, or the current time. Otherwise the date is clamped to that revision's window.
     * Example: revision 3 stamped 1000, revision 4 stamped 2000; no date gives 1999, 500 gives
     * 1000, 2500 gives 1999 and 1500 stays 1500.
     */
    private Date convertRevisionToDate(Uuid uuid, ArtifactBase abLastRevision, Integer revision, Date date) {
        if (revision == null && date == null) {
            return null;
        }

        if (revision == null && date != null) {
            return date;
        }

        if (abLastRevision.get_revision().equals(revision)) {// last revision
            if (date != null) {
                return new Date(Math.max(abLastRevision.get_revisionTimestamp().getTime(),
                        date.getTime()));

            } else {
                return new Date();
            }
        } else {
            ArtifactBase ab = artifactDao.get(uuid, new ArtifactPartSelector(), revision, null, "artifactBase");


            // The next revision's timestamp marks the end of the requested revision's window, one
            // millisecond before it.
            ArtifactBase abNext = artifactDao.get(uuid, new ArtifactPartSelector(), revision + 1, null, "artifactBase");

            if (date == null) {
                return new Date(abNext.get_revisionTimestamp().getTime() - 1);
            } else {
                // keep the date within the bounds of the requested revision
                if (date.getTime() < ab.get_revisionTimestamp().getTime()) {
                    return new Date(ab.get_revisionTimestamp().getTime());
                } else if (date.getTime() > abNext.get_revisionTimestamp().getTime()) {
                    return new Date(abNext.get_revisionTimestamp().getTime() - 1);
                } else {
                    return date;
                }
            }
        }
    }

    /**
     * Throws RepositoryPersistenceException when the target type lacks the inverse property. When
     * that inverse is single-valued, it throws RelationDuplicityException if another live relation
     * of the same type from a different source already points at the same target.
     */
    private void checkCardinalityOfInversionRelation(DaoRelation relation, String sourceSdmName) {
        //check cardinalities of reverse relations
        PropertyDescriptor pd = artifactRegistry.getArtifactDescriptor(sourceSdmName).getPropertyDescriptor(relation.getPropertyName());
        PropertyDescriptor pdInverse = pd.getInversePropertyDescriptor();

        String inversepropertyName = pdInverse.getPropertyName();
        // If the target uuid has no SDM name mapping, the whole check is skipped.
        Map<Uuid, String> sdmNames = artifactDao.uuidsToSdmNames(Arrays.asList(relation.getTargetUuid()));
        String targetSdmName = sdmNames.get(relation.getTargetUuid());
        if (targetSdmName != null) {//target can be deleted (trashed)
            if (!artifactRegistry.getArtifactDescriptor(targetSdmName).isPropertyDefined(inversepropertyName)) {
                throw new RepositoryPersistenceException(new L10nRepositoryPersistence("artifact_has_not_inverse_relation").arg(targetSdmName).arg(inversepropertyName));
            }

            pdInverse = artifactRegistry.getArtifactDescriptor(targetSdmName).getPropertyDescriptor(inversepropertyName);
            // Only a single-valued inverse can be violated; multiple cardinality allows any number
            // of sources.
            if (pdInverse != null && !pdInverse.getPropertyCardinality().isMultiple()) {
                // inverse is not multiple -> fail if already exists
                DetachedCriteria cr = createDetachedCriteria("daoRelation");
                cr.add(Restrictions.not(Restrictions.eq("sourceId", relation.getSourceId()))); //should not be source, otherwise it is exact relation (not an inverse one)
                cr.add(Restrictions.eq("targetId", relation.getTargetId())); //should be the same as target
                cr.add(Restrictions.eq("type", relation.getType())); //should be the same type
                cr.add(Restrictions.eq("obsolete", false));     //should not be obsolete
                cr.add(Restrictions.eq("deleted", false));       //should not be deleted
                // Only the source ids are projected, since the first clashing source is all that
                // is reported.
                cr.setProjection(Projections.projectionList().add(Projections.property("sourceId")));
                List duplicity = getHibernateTemplate().findByCriteria(cr);

                if (duplicity.size() > 0) {
                    // get uuid of sourceUuid, because relation.sourceUuid can be null here
                    Long duplicitSourceId = (Long) duplicity.get(0);
                    cr = createDetachedCriteria("artifactBase");
                    cr.add(Restrictions.eq("_localId", duplicitSourceId));
                    cr.setProjection(Projections.projectionList().add(Projections.property("_uuid")));
                    List list = getHibernateTemplate().findByCriteria(cr);

                    // Resolves that clashing source id back to a uuid so the exception can name
                    // both sources.
                    Uuid duplicitSourceUuid = (Uuid) list.get(0);

                    Uuid targetUuid = relation.getTargetUuid();
                    String relationName = pdInverse.getSdmName();

                    // A set, so the two source uuids collapse into one entry if they are equal.
                    Set<Uuid> sourceUuids = new HashSet();
                    sourceUuids.add(relation.getSourceUuid());
                    sourceUuids.add(duplicitSourceUuid);
                    RelationDuplicityInfo rdi = new RelationDuplicityInfo(targetUuid, sourceUuids, relationName);
                    throw new RelationDuplicityException(new L10nRepositoryPersistence("inverse_relation_exists").arg(relation.getSourceUuid()).arg(relation.getTargetUuid()), Arrays.asList(rdi));
                }
            }
        }
    }


    /**
     * Fills whatever the caller left empty before writing: local ids are resolved from the uuids,
     * and the target's path, revision, SDM name and model are read from the artifactBase row
     * holding the target local id.
     */
    public DaoRelation save(DaoRelation relation, String sdmName) {
        // BEGIN fill source id if null
        if (relation.getSourceId() == null) {
            List<Uuid> list = new ArrayList<Uuid>();
            list.add(relation.getSourceUuid());
            relation.setSourceId(artifactDao.uuidsToLocalIds(list).get(0));
        }
        //END fill source id if null

        // BEGIN fill target id if null
        if (relation.getTargetId() == null) {
            List<Uuid> list = new ArrayList<Uuid>();
            list.add(relation.getTargetUuid());
            relation.setTargetId(artifactDao.uuidsToLocalIds(list).get(0));
        }
        // END fill target id if null

        //  BEGIN fill target path, revision, sdm name, model and deleted flag
        DetachedCriteria cr = createDetachedCriteria("artifactBase");
        cr.add(Restrictions.eq("_localId", relation.getTargetId()));
        cr.setProjection(Projections.projectionList()
                .add(Projections.property("_path"))
                .add(Projections.property("_revision"))
                .add(Projections.property("_artifactSdmName"))
                .add(Projections.property("_modelId")));
        // Projection of several properties yields one Object array per row, in the order they were
        // added.
        List list = getHibernateTemplate().findByCriteria(cr);
        if (list.size() > 0) {
            relation.setTargetPath((String) ((Object[]) list.get(0))[0]);
            relation.setTargetRevision((Integer) ((Object[]) list.get(0))[1]);
            relation.setTargetSdmName((String) ((Object[]) list.get(0))[2]);
            relation.setTargetModelName((String) ((Object[]) list.get(0))[3]);
        } else {
            relation.setTargetPath("/unknown_path/");
            relation.setTargetRevision(1); // default revision
            relation.setTargetDeleted(true);
            relation.setTargetSdmName(null);
            relation.setTargetModelName(null);
        }
        // END fill target path, revision, sdm name, model and deleted flag

        // BEGIN Check cardinality of Inverse relation - maximum 1
        if (!relation.isDeleted()) {
            checkCardinalityOfInversionRelation(relation, sdmName);
        }
        // END  Check cardinality of Inverse relation - maximum 1

        getHibernateTemplate().saveOrUpdate("daoRelation", relation);
        // Flushing writes the row immediately so a constraint failure surfaces here and later HQL
        // or criteria queries see it. Evicting detaches the returned object, so later changes to
        // it are not persisted unless it is saved again.
        getHibernateTemplate().flush();
        getHibernateTemplate().evict(relation);
        return relation;
    }

    /**
     * Changes only the passed object in memory and writes nothing; the caller has to save it for
     * the change to persist.
     */
    public void removeRelation(DaoRelation daoRelation, ArtifactBase artifact, Date obsoletedOn, boolean updateInPlace) {
        daoRelation.setObsolete(true);
        daoRelation.setObsoletedOn(obsoletedOn);
        // A sourceRevisionTo of 0 means the relation is still open. In place, it closes at the
        // current revision; for a new version it closes one earlier, so an artifact now at
        // revision 5 yields 4.
        if (daoRelation.getSourceRevisionTo().intValue() == 0) {
            if (updateInPlace) {
                daoRelation.setSourceRevisionTo(artifact.get_revision());
            } else { //new version
                daoRelation.setSourceRevisionTo(artifact.get_revision() - 1);
            }
        }
        // Non-exact relations are marked closed and record the target's latest revision as their
        // end, or 0 if the target cannot be loaded.
        if (!daoRelation.getRelationState().equals(DaoRelation.RelationState.exact)) {
            daoRelation.setRelationState(DaoRelation.RelationState.closed);
            if (daoRelation.getTargetUuid() != null) {
                Integer targetRevision;

                ArtifactBase abLast = artifactDao.get(daoRelation.getTargetUuid(), new ArtifactPartSelector(), null, null, "artifactBase");
                if (abLast == null) {
                    targetRevision = 0;
                } else {
                    targetRevision = abLast.get_revision();
                }
                daoRelation.setTargetRevisionTo(targetRevision);
            }
        }
    }

    /**
     * Flags relations instead of removing them, so undeleteRelations can restore them with the
     * same two statements.
     */
    public void deleteRelations(List<Uuid> uuids) {
        for (Uuid uuid : uuids) {
            getSession().createQuery(HQL_UPDATE_OUTGOING).setParameter("deleted", true).setParameter("uuid", uuid).executeUpdate();
            getSession().createQuery(HQL_UPDATE_INCOMING).setParameter("targetDeleted", true).setParameter("uuid", uuid).executeUpdate();
        }
        getHibernateTemplate().flush();
    }

    public void undeleteRelations(List<Uuid> uuids) {
        for (Uuid uuid : uuids) {
            getSession().createQuery(HQL_UPDATE_OUTGOING).setParameter("deleted", false).setParameter("uuid", uuid).executeUpdate();
            getSession().createQuery(HQL_UPDATE_INCOMING).setParameter("targetDeleted", false).setParameter("uuid", uuid).executeUpdate();
        }
        getHibernateTemplate().flush();
    }

    /**
     *
     * Finds if there is any "one-to-many" inversion relation present to given uuid.
     *
     * @param uuid uuid of the source artifact
     * @return uuid of the artifact which is related by "one-to-many" relation, or null if there is none
     */
    public Uuid existsSingleInversionRelation(Uuid uuid) {
        String sourceSdmName;
        String targetSdmName;
        Uuid targetUuid;
        String relationType;

        // Joins the artifact's live outgoing rows to other live, non-deleted rows of the same type
        // that point at the same target from a different source. For each match it returns the
        // source SDM name, the target uuid and SDM name, and the shared type.
        String hql = " select "+
                "      source_artifact._artifactSdmName,"+
                "      target_artifact._uuid,"+
                "      target_artifact._artifactSdmName,"+
                "      incoming_relation.type"+
                " from "+
                "      artifactBase source_artifact, "+
                "       daoRelation outgoing_relation,"+
                "      artifactBase target_artifact, "+
                "       daoRelation incoming_relation"+
                "  where"+
                "      source_artifact._uuid = ? and"+
                "      source_artifact._localId=outgoing_relation.sourceId and"+
                "      outgoing_relation.targetId = target_artifact._localId and"+
                "      outgoing_relation.obsolete='0' and"+
                "      target_artifact._localId=incoming_relation.targetId and"+
                "      incoming_relation.deleted='0' and"+
                "      incoming_relation.obsolete='0' and"+
                "     incoming_relation.type=outgoing_relation.type and"+
                "     not incoming_relation.sourceId=outgoing_relation.sourceId";

        List<Object[]> result  = (List<Object[]>) getHibernateTemplate().find(hql,uuid);
        for(Object[] columns: result){
            sourceSdmName = (String) columns[0];
            targetUuid = (Uuid) columns[1];
            targetSdmName = (String) columns[2];
            relationType = (String) columns[3];
            // Cuts the type value after the first closing brace to recover the source-side
            // property name.
            String sourceRelationName = relationType.substring(relationType.indexOf("}")+1);
            PropertyDescriptor sourcePropertyDescriptor = artifactRegistry.getArtifactDescriptor(sourceSdmName).getPropertyDescriptor(sourceRelationName);
            String targetRelationName = sourcePropertyDescriptor.getInversePropertyDescriptor().getPropertyName();
            PropertyDescriptor targetPropertyDescriptor= artifactRegistry.getArtifactDescriptor(targetSdmName).getPropertyDescriptor(targetRelationName);
            // Returns the first target whose inverse property is single-valued; rows whose inverse
            // allows many are skipped.
            if(!targetPropertyDescriptor.getPropertyCardinality().isMultiple()){
                return  targetUuid;
            }

        }
        return null;
    }

    /**
     * Required by Spring, as most read and write paths call it.
     */
    @Required
    public void setArtifactDao(ArtifactDao artifactDao) {
        this.artifactDao = artifactDao;
    }

    /**
     * May stay null, but then a LAST_APPROVED request cannot be served.
     */
    public void setLifecycleSliceResolver(LifecycleSliceResolver lifecycleSliceResolver) {
        this.lifecycleSliceResolver = lifecycleSliceResolver;
    }

    /**
     * Needed by save's inverse cardinality check and by existsSingleInversionRelation.
     */
    public void setArtifactRegistry(ArtifactRegistry artifactRegistry) {
        this.artifactRegistry = artifactRegistry;
    }

    public void flush() {
        getHibernateTemplate().flush();
    }

    /**
     * Detaches the row from the session so later changes to it are not written automatically.
     */
    public void evictRelation(DaoRelation daoRelation) {
        getHibernateTemplate().evict(daoRelation);
    }
}
