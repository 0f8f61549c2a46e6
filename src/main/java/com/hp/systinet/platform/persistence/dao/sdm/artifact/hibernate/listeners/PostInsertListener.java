/*
 * Acts only on AbstractArtifactBase entities and ignores all others. It requires the generated
 * local id to be present and fails otherwise. When the category bag is already initialized, it
 * hands the id to every category of every group through HibernateArtifactDao.setFkResourceId.
 */
package com.hp.systinet.platform.persistence.dao.sdm.artifact.hibernate.listeners;

import com.hp.systinet.platform.persistence.RepositoryPersistenceException;
import com.hp.systinet.platform.persistence.dao.sdm.artifact.hibernate.HibernateArtifactDao;
import com.hp.systinet.platform.persistence.l10n.L10nRepositoryPersistence;
import com.hp.systinet.platform.sdm.impl.AbstractArtifactBase;
import com.hp.systinet.repository.sdm.propertytypes.Category;
import com.hp.systinet.repository.sdm.propertytypes.CategoryBag;
import com.hp.systinet.repository.sdm.propertytypes.CategoryGroup;

import org.hibernate.event.PostInsertEvent;
import org.hibernate.event.PostInsertEventListener;

/**
 * After an artifact has been inserted, passes its generated local id on to the
 * categories of its category bag.
 */
public class PostInsertListener implements PostInsertEventListener
{

    public void onPostInsert(PostInsertEvent event)
    {
        Object entity = event.getEntity();

        if (entity instanceof AbstractArtifactBase) {
            AbstractArtifactBase artifact = (AbstractArtifactBase) entity;
            Long artifactId = artifact.get_localId();
            // The exception propagates out of the insert event instead of leaving categories
            // without the artifact id.
            if (artifactId == null) {
                throw new RepositoryPersistenceException(new L10nRepositoryPersistence(
                    "cannot_transfer_artifact_id_into_category_bag_Artifact_must_not_be_stored_because_it_could_break_data_integrity"));
            }
            // Checking initialization first means an unloaded bag is left alone, so only
            // categories already in memory get the id.
            if (artifact.isPropertyInitialized("categoryBag")) {
                CategoryBag bag = artifact.getCategoryBag();
                if (bag != null) {
                    for (CategoryGroup group : bag.getCategoryGroups()) {
                        for (Category category : group.getCategories()) {
                            HibernateArtifactDao.setFkResourceId(artifactId, category);
                        }
                    }
                }
            } 
        }
    }
}
