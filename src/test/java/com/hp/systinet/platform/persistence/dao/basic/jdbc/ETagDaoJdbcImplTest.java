/*
 * Tests the JDBC ETagDao for artifact tags keyed by uuid and collection tags keyed by path. get
 * returns null before any tag exists, each update yields a new 15-character tag, and delete
 * removes the tag. The set forms give every member one shared tag and insert rows for members that
 * had none.
 */
package com.hp.systinet.platform.persistence.dao.basic.jdbc;

import static org.junit.Assert.*;

import com.hp.systinet.lang.Uuid;
import com.hp.systinet.platform.persistence.PersistenceTestBase;
import com.hp.systinet.platform.persistence.dao.basic.ETagDao;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;

import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;

public class ETagDaoJdbcImplTest extends PersistenceTestBase {

    @Autowired
    private ETagDao eTagDao;

    @Test
    public void updatesGetsAndDeletesArtifactAndCollectionETags() {
        Uuid uuid = new Uuid("etag-a");
        assertNull(eTagDao.getArtifactETag(uuid));
        String first = eTagDao.updateArtifactETag(uuid);
        // Every tag is 15 characters long, and two updates in a row must not produce the same tag.
        assertEquals(15, first.length());
        String second = eTagDao.updateArtifactETag(uuid);
        assertFalse(first.equals(second));
        assertEquals(second, eTagDao.getArtifactETag(uuid));
        eTagDao.deleteArtifactETag(uuid);
        assertNull(eTagDao.getArtifactETag(uuid));

        assertNull(eTagDao.getCollectionETag("/etag"));
        String tag = eTagDao.updateCollectionETag("/etag");
        assertEquals(tag, eTagDao.getCollectionETag("/etag"));
        eTagDao.deleteCollectionETag("/etag");
        assertNull(eTagDao.getCollectionETag("/etag"));
    }

    @Test
    public void setFormsTagEveryMemberAndInsertMissingRows() {
        Uuid old = new Uuid("etag-old");
        Uuid missing = new Uuid("etag-new");
        eTagDao.updateArtifactETag(old);
        // One tag for the whole set: old already has a row to overwrite, missing has none and gets
        // a new one.
        String tag = eTagDao.updateArtifactETags(new HashSet<Uuid>(Arrays.asList(old, missing)));
        assertEquals(tag, eTagDao.getArtifactETag(old));
        assertEquals(tag, eTagDao.getArtifactETag(missing));

        eTagDao.updateCollectionETag("/old");
        // The same holds for collection paths: /old is overwritten, /new is inserted, and both get
        // one tag.
        tag = eTagDao.updateCollectionETags(new HashSet<String>(Arrays.asList("/old", "/new")));
        assertEquals(tag, eTagDao.getCollectionETag("/old"));
        assertEquals(tag, eTagDao.getCollectionETag("/new"));
    }

    @Test
    public void emptySetsAreRejected() {
        // Both set forms must reject an empty set with IllegalArgumentException instead of
        // returning a tag.
        try {
            eTagDao.updateArtifactETags(Collections.<Uuid>emptySet());
            fail();
        } catch (IllegalArgumentException expected) {
        }
        try {
            eTagDao.updateCollectionETags(Collections.<String>emptySet());
            fail();
        } catch (IllegalArgumentException expected) {
        }
    }
}
