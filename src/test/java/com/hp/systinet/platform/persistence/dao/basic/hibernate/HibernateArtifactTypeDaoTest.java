/*
 * Checks that ArtifactTypeDao.merge inserts a new artifact type and later updates the stored one
 * with the same id, and that get returns null for an unknown id. The session is flushed and
 * cleared between steps, so each read comes from the database.
 */
package com.hp.systinet.platform.persistence.dao.basic.hibernate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;

import com.hp.systinet.platform.persistence.PersistenceTestBase;
import com.hp.systinet.platform.persistence.dao.basic.ArtifactTypeDao;
import com.hp.systinet.repository.structures.ArtifactType;

public class HibernateArtifactTypeDaoTest extends PersistenceTestBase {

    @Autowired
    private ArtifactTypeDao artifactTypeDao;

    @Test
    public void mergeCreatesAndUpdates() {
        ArtifactType type = new ArtifactType();
        type.setId("contact");
        type.setName("Contact");
        artifactTypeDao.merge(type);
        flushAndClear();
        // After the clear the object is detached, so this second merge must update the existing
        // row "contact", not insert another.
        type.setName("Person");
        artifactTypeDao.merge(type);
        flushAndClear();
        assertEquals("Person", artifactTypeDao.get("contact").getName());
        assertNull(artifactTypeDao.get("endpoint"));
    }
}
