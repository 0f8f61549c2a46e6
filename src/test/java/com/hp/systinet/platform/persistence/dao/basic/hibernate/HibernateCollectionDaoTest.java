/*
 * Tests CollectionDao through the transactional base: saving, lookup by path and by name, renaming
 * with update, removal, and finding an artifact's uuid from a collection name plus a document name
 * below that collection's path. Two collections share a name here, so the tests also fix which one
 * a lookup by name returns.
 */
package com.hp.systinet.platform.persistence.dao.basic.hibernate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;

import com.hp.systinet.platform.domain.Collection;
import com.hp.systinet.platform.persistence.PersistenceTestBase;
import com.hp.systinet.platform.persistence.dao.basic.CollectionDao;
import com.hp.systinet.platform.sdm.impl.ArtifactBaseImpl;

public class HibernateCollectionDaoTest extends PersistenceTestBase {

    @Autowired
    private CollectionDao collectionDao;

    private void save(String name, String path) {
        Collection collection = new Collection();
        collection.setName(name);
        collection.setPath(path);
        collectionDao.save(collection);
    }

    @Test
    public void saveGetUpdateRemove() {
        // Both collections are named docs; the lookup by name is expected to return the one at
        // /docs, the first saved.
        save("docs", "/docs");
        save("docs", "/other");
        flushAndClear();
        assertEquals("/docs", collectionDao.getCollectionByName("docs").getPath());
        Collection collection = collectionDao.get("/docs");
        collection.setName("papers");
        collectionDao.update(collection);
        flushAndClear();
        // With /docs renamed to papers, only the collection at /other still has the name docs.
        assertEquals("/other", collectionDao.getCollectionByName("docs").getPath());
        collectionDao.remove(collectionDao.get("/docs"));
        flushAndClear();
        assertNull(collectionDao.get("/docs"));
        // Removing /docs took its new name with it, so neither its path nor papers finds anything.
        assertNull(collectionDao.getCollectionByName("papers"));
    }

    @Test
    public void getUuidByCollectionAndDocument() {
        save("docs", "/docs");
        // The path /docs/a.wsdl places the artifact in collection docs as document a.wsdl; the
        // lookup must miss both another document name and a collection name that does not exist.
        ArtifactBaseImpl artifact = (ArtifactBaseImpl) newArtifact("contact", "c");
        artifact.set_path("/docs/a.wsdl");
        artifactDao.create(artifact);
        assertEquals(artifact.get_uuid(), collectionDao.getUuidByCollectionAndDocument("docs", "a.wsdl"));
        assertNull(collectionDao.getUuidByCollectionAndDocument("docs", "b.wsdl"));
        assertNull(collectionDao.getUuidByCollectionAndDocument("other", "a.wsdl"));
    }
}
