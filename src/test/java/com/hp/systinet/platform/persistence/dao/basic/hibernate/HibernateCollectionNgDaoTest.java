/*
 * Tests CollectionNgDao: save, update, exists, remove, child listing, and the root collection. The
 * root is saved and read back with an empty name and path and a null parent path, while the
 * database row holds ROOT in path, name and parent path. Each step flushes and clears the session,
 * so the next read comes from the database rather than from cached objects.
 */
package com.hp.systinet.platform.persistence.dao.basic.hibernate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;

import com.hp.systinet.platform.domain.CollectionNg;
import com.hp.systinet.platform.persistence.PersistenceTestBase;
import com.hp.systinet.platform.persistence.dao.basic.CollectionNgDao;

public class HibernateCollectionNgDaoTest extends PersistenceTestBase {

    @Autowired
    private CollectionNgDao collectionNgDao;

    private CollectionNg save(String name, String path, String parentPath) {
        CollectionNg collection = new CollectionNg();
        collection.setName(name);
        collection.setPath(path);
        collection.setParentPath(parentPath);
        collectionNgDao.save(collection);
        return collection;
    }

    @Test
    public void saveGetUpdateRemove() {
        // An empty parent path is stored as given; the update then changes only the name of the
        // detached object.
        CollectionNg child = save("a", "/a", "");
        flushAndClear();
        child.setName("b");
        collectionNgDao.update(child);
        flushAndClear();
        assertEquals("b", collectionNgDao.get("/a").getName());
        assertTrue(collectionNgDao.exists("/a"));
        collectionNgDao.remove(collectionNgDao.get("/a"));
        flushAndClear();
        assertFalse(collectionNgDao.exists("/a"));
    }

    @Test
    public void getRenameAndUpdateInOneTransaction() {
        save("other", "/other", "");
        flushAndClear();
        // The collection is loaded afresh after the clear, renamed and passed to update in the
        // same transaction, so update must accept an object that the session already holds.
        CollectionNg other = collectionNgDao.get("/other");
        other.setName("elsewhere");
        collectionNgDao.update(other);
        flushAndClear();
        assertEquals("elsewhere", collectionNgDao.get("/other").getName());
    }

    @Test
    public void rootIsStoredAsRootAndShownAsEmpty() {
        // The root has an empty name and path and a null parent path; /a also has no parent, and
        // /a/b sits below /a.
        save("", "", null);
        save("a", "/a", null);
        save("b", "/a/b", "/a");
        flushAndClear();
        CollectionNg root = collectionNgDao.get("");
        assertEquals("", root.getName());
        assertNull(root.getParentPath());
        // Listing the root's children by the empty path yields one collection, whose parent path
        // reads back as empty rather than ROOT.
        List<CollectionNg> children = collectionNgDao.getChildren("");
        assertEquals(1, children.size());
        assertEquals("", children.get(0).getParentPath());
        assertEquals("/a/b", collectionNgDao.getChildren("/a").get(0).getPath());
        // reading left the stored form as it was
        flushAndClear();
        // Native SQL reads the columns as stored, so it sees ROOT in all three columns of exactly
        // one row.
        assertEquals(1, sessionFactory.getCurrentSession().createSQLQuery(
                "select id from ry_collectionNg where path = 'ROOT' and name = 'ROOT' and parentPath = 'ROOT'").list().size());
        // The stored name ROOT is accepted as the root path too when listing children.
        assertEquals(1, collectionNgDao.getChildren("ROOT").size());
    }
}
