/*
 * Reads, saves and deletes DataRelation rows under the Hibernate entity name "dataRelation".
 * Lookups filter by target location path or by source Uuid and pass their results to evict before
 * returning. Saving flushes and detaches at once. getTargetArtifacts joins relations to
 * attachments and artifacts to return artifact Uuids.
 */
package com.hp.systinet.platform.persistence.dao.sdm.artifact.hibernate;

import com.hp.systinet.persistence.spring.dao.hibernate.CrudHibernateDao;
import com.hp.systinet.platform.persistence.dao.basic.DataRelationDao;
import com.hp.systinet.repository.sdm.properties.Uuid;
import com.hp.systinet.repository.sdm.propertytypes.DocumentRelationship;
import com.hp.systinet.repository.structures.DataRelation;

import java.util.List;

import org.hibernate.criterion.DetachedCriteria;
import org.hibernate.criterion.Restrictions;

public class HibernateDataRelationDao extends CrudHibernateDao<DocumentRelationship> implements DataRelationDao {

    /**
     * Bulk HQL delete runs directly in the database, so DataRelation objects already loaded in the
     * session keep their state.
     */
    final String HQL_DELETE_OUTGOING =
            "delete from dataRelation r where r.sourceUuid=:uuid";

    public List<DataRelation> getDataRelations(String targetLocationPath) {
        DetachedCriteria cr = createDetachedCriteria("dataRelation");
        cr.add(Restrictions.eq("targetLocationPath", targetLocationPath));
        List<DataRelation> rels = getHibernateTemplate().findByCriteria(cr);
        evict(rels, false);
        return rels;
    }

    public List<DataRelation> getDataRelations(Uuid sourceUuid) {
        DetachedCriteria cr = createDetachedCriteria("dataRelation");
        cr.add(Restrictions.eq("sourceUuid", sourceUuid));
        List<DataRelation> rels = getHibernateTemplate().findByCriteria(cr);
        evict(rels, false);
        return rels;
    }

    public void purgeDataRelations(Uuid sourceUuid) {
        getSession().createQuery(HQL_DELETE_OUTGOING).setParameter("uuid", sourceUuid).executeUpdate();
    }

    public void saveDataRelation(DataRelation dataRelation) {
        // The flush writes the insert now, before evict detaches the object, so later changes to
        // dataRelation are not written by this session.
        getHibernateTemplate().save("dataRelation", dataRelation);
        getHibernateTemplate().flush();
        getHibernateTemplate().evict(dataRelation);
    }

    public List<Uuid> getTargetArtifacts(Uuid sourceUuid) {
        // Matches an artifact whose id equals that of an attachment located at a relation's target
        // path; without distinct, two relations to one location yield the same Uuid twice.
        String query = "select a._uuid from artifactBase a, dataRelation dr, dataAttachment da " +
                "where dr.sourceUuid=:sourceUuid and dr.targetLocationPath=da.location and da.id=a.id";

        List<Uuid> result = getHibernateTemplate().findByNamedParam(query, "sourceUuid", sourceUuid);
        return result;
    }
}
