package com.hp.systinet.repository.slices;

import java.util.Date;

import org.hibernate.criterion.DetachedCriteria;

/**
 * Optional lifecycle extension that restricts relation queries to lifecycle slices. The
 * implementation is handed in by the library's caller.
 */
public interface LifecycleSliceResolver {

    /**
     * Restricts a criteria on relations to those of the artifact's last approved revision.
     *
     * @param criteria criteria on the "daoRelation" entity
     * @param localId local id of the artifact
     * @param revision current revision of the artifact
     * @param time the time of the view, or null for now
     * @return the restricted criteria, or null if the artifact has no approved slice
     */
    DetachedCriteria getAllRelationsApproval(DetachedCriteria criteria, long localId, Integer revision, Date time);
}
