/*
 * Tests LocationDao's path queries. Head rows are created through the artifact DAO, and history
 * rows are inserted into the revision table by native SQL with a validity interval. Queries given
 * a time read those history rows, not the head rows. Results are pairs of path and uuid. The tests
 * cover artifacts at one path with an optional deleted filter, direct non-deleted children with
 * optional dot-names, paths nested below other paths, whether a location is used anywhere, and
 * rejected path arguments.
 */
package com.hp.systinet.platform.persistence.dao.basic.hibernate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;

import com.hp.systinet.lang.Pair;
import com.hp.systinet.platform.persistence.PersistenceTestBase;
import com.hp.systinet.platform.persistence.dao.basic.LocationDao;
import com.hp.systinet.platform.sdm.impl.ArtifactBaseImpl;
import com.hp.systinet.repository.sdm.properties.Uuid;
import com.hp.systinet.repository.structures.ArtifactPartSelector;

public class HibernateLocationDaoTest extends PersistenceTestBase {

    @Autowired
    private LocationDao locationDao;

    /** A stored head row at the path. */
    private Uuid at(String path, boolean deleted) {
        ArtifactBaseImpl a = (ArtifactBaseImpl) newArtifact("contact", "c");
        a.set_path(path);
        // The deleted flag is set before create, so the head row is stored already marked deleted.
        a.set_deleted(deleted);
        artifactDao.create(a);
        return a.get_uuid();
    }

    /** A history row at the path, current from one time to the other. */
    private void rev(Uuid uuid, String path, boolean deleted, long from, long to) {
        // Takes the id from the same sequence as other rows; a query at time t sees this row when
        // from <= t <= to, as the checks at 1999 and at 1000 show.
        sessionFactory.getCurrentSession().createSQLQuery("insert into ry_resource_Rev (id, sdm_name, uuid, m_path,"
                + " m_deleted, m_revision_timestamp, m_revision_timestampTo) values (nextval('ry_id_seq'), 'contact', ?, ?, ?, ?, ?)")
                .setString(0, uuid.toString()).setString(1, path).setBoolean(2, deleted).setLong(3, from).setLong(4, to)
                .executeUpdate();
    }

    /**
     * Keeps only the path of each pair, in the order returned.
     */
    private static List<String> paths(List<Pair<String, Uuid>> pairs) {
        List<String> paths = new ArrayList<String>();
        for (Pair<String, Uuid> pair : pairs) {
            paths.add(pair.getFirst());
        }
        return paths;
    }

    @Test
    public void getArtifactsOnPath() {
        Uuid live = at("/a/x", false);
        Uuid gone = at("/a/x", true);
        at("/a/y", false);
        // With no time and no deleted filter, both head rows at /a/x come back, live before gone
        // as created; /a/y does not.
        List<Pair<String, Uuid>> all = locationDao.getArtifactsOnPath("/a/x", null, null);
        assertEquals(Arrays.asList(live, gone), Arrays.asList(all.get(0).getSecond(), all.get(1).getSecond()));
        assertEquals("/a/x", all.get(0).getFirst());
        // Boolean.TRUE keeps only deleted rows and Boolean.FALSE only live ones; null keeps both.
        assertEquals(gone, locationDao.getArtifactsOnPath("/a/x", null, Boolean.TRUE).get(0).getSecond());
        assertEquals(1, locationDao.getArtifactsOnPath("/a/x", null, Boolean.FALSE).size());
    }

    @Test
    public void getArtifactsOnPathAtTime() {
        Uuid uuid = at("/a/z", false);
        rev(uuid, "/a/x", false, 1000, 1999);
        rev(uuid, "/a/z", true, 2000, Long.MAX_VALUE);
        // At 1999 the first revision places the artifact at /a/x although its head row is at /a/z;
        // at 2000 that revision has ended.
        assertEquals(uuid, locationDao.getArtifactsOnPath("/a/x", new Date(1999), null).get(0).getSecond());
        assertTrue(locationDao.getArtifactsOnPath("/a/x", new Date(2000), null).isEmpty());
        // At 2000 the later revision has /a/z deleted, so only the deleted filter finds it,
        // whatever the live head row says.
        assertEquals(1, locationDao.getArtifactsOnPath("/a/z", new Date(2000), Boolean.TRUE).size());
        assertTrue(locationDao.getArtifactsOnPath("/a/z", new Date(2000), Boolean.FALSE).isEmpty());
    }

    @Test
    public void getNonDeletedChildren() {
        at("/c/b", false);
        at("/c/.h", false);
        at("/c/b/deep", false);
        at("/c/d", true);
        at("/cx/e", false);
        at("/top", false);
        // Only direct, live children count: /c/b/deep is too deep, /c/d is deleted and /cx/e only
        // shares a string prefix. Dot-names such as /c/.h appear only when the last argument is
        // true, and here the result is in path order.
        assertEquals(Arrays.asList("/c/b"), paths(locationDao.getNonDeletedChildren("/c", null, false)));
        assertEquals(Arrays.asList("/c/.h", "/c/b"), paths(locationDao.getNonDeletedChildren("/c", null, true)));
        // Below the root only /top is a direct child; every other artifact is nested deeper.
        assertEquals(Arrays.asList("/top"), paths(locationDao.getNonDeletedChildren("/", null, false)));
        // The underscore must match literally; as a LIKE wildcard, /c_ would match the parent /cx
        // of /cx/e.
        assertTrue(locationDao.getNonDeletedChildren("/c_", null, true).isEmpty());
    }

    @Test
    public void getNonDeletedChildrenAtTime() {
        Uuid uuid = at("/c/now", false);
        rev(uuid, "/c/old", false, 1000, 1999);
        rev(uuid, "/c/.old", false, 1000, 1999);
        rev(uuid, "/c/gone", true, 1000, 1999);
        // At 1000 the three revisions count instead of the head row /c/now: the deleted /c/gone is
        // left out, and /c/.old appears only when dot-names are asked for.
        assertEquals(Arrays.asList("/c/old"), paths(locationDao.getNonDeletedChildren("/c", new Date(1000), false)));
        assertEquals(Arrays.asList("/c/.old", "/c/old"), paths(locationDao.getNonDeletedChildren("/c", new Date(1000), true)));
    }

    @Test
    public void pathChangedThroughTheArtifactDaoShowsInTheNextQuery() {
        Uuid readme = at("/readme", false);
        // This first query runs before the move, so the query after the update must not return the
        // earlier result.
        assertEquals(readme, locationDao.getArtifactsOnPath("/readme", null, null).get(0).getSecond());
        ArtifactBaseImpl change = (ArtifactBaseImpl) artifactDao.get(readme, null, null, null, null);
        change.set_path("/docs/readme");
        // Only the _path part is selected for the update, which moves the artifact to
        // /docs/readme.
        artifactDao.update(change, artifactDao.getArtifactForUpdate(readme, "contact"),
                new ArtifactPartSelector("_path"), false, true, false);
        assertEquals(Arrays.asList(new Pair<String, Uuid>("/docs/readme", readme)),
                locationDao.getNonDeletedChildren("/docs", null, false));
    }

    @Test
    public void getConflictingLocations() {
        at("/c/b", false);
        at("/c/b/deep", false);
        at("/c/bx", false);
        at("/c/b/gone", true);
        // A conflict is a live path below another live artifact's path: /c/b/deep lies under /c/b,
        // while /c/bx only shares a prefix and /c/b/gone is deleted.
        assertEquals(Arrays.asList("/c/b/deep"), locationDao.getConflictingLocations());
    }

    @Test
    public void isLocationUsedAnywhere() {
        at("/u/x", true);
        rev(at("/v", false), "/h/x", true, 1000, 1999);
        // In these cases, a second argument of true counts only head rows, so the history-only /h
        // is unused, and a third argument of true ignores deleted rows, so /u and /h turn unused;
        // the root is still used by the live head row at /v.
        assertTrue(locationDao.isLocationUsedAnywhere("/u", true, false));
        assertFalse(locationDao.isLocationUsedAnywhere("/u", true, true));
        assertFalse(locationDao.isLocationUsedAnywhere("/h", true, false));
        assertTrue(locationDao.isLocationUsedAnywhere("/h", false, false));
        assertFalse(locationDao.isLocationUsedAnywhere("/h", false, true));
        assertTrue(locationDao.isLocationUsedAnywhere("/", false, true));
    }

    @Test
    public void pathChecks() {
        // Null, empty, relative and slash-terminated paths must each raise
        // IllegalArgumentException.
        for (String path : new String[] {null, "", "c", "/c/"}) {
            try {
                locationDao.isLocationUsedAnywhere(path, true, true);
                fail(path);
            } catch (IllegalArgumentException expected) {
            }
        }
    }
}
