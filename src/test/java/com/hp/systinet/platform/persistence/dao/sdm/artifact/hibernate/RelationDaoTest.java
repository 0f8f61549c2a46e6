/*
 * Tests the relation DAO on artifacts stored through the artifact DAO. It covers saving, with the
 * inverse-cardinality and duplicity checks, and reading outgoing and incoming relations at a
 * revision or date. It also covers filtering by part selector and lifecycle view, closing
 * relations when a new revision opens, and deleting, undeleting and purging by source uuid.
 * Helpers store artifacts with a past revision timestamp, build relations stamped with the
 * source's timestamp, and open further revisions through history copies. Results are compared as
 * sorted strings of each relation's far end.
 */
package com.hp.systinet.platform.persistence.dao.sdm.artifact.hibernate;

import static com.hp.systinet.platform.domain.DaoRelation.RelationState.*;
import static com.hp.systinet.repository.command.BaseCommand.LifecycleView.LAST_APPROVED;
import static java.util.Arrays.asList;
import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;

import org.hibernate.criterion.DetachedCriteria;
import org.hibernate.criterion.Restrictions;
import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;

import com.hp.systinet.platform.domain.DaoRelation;
import com.hp.systinet.platform.persistence.PersistenceTestBase;
import com.hp.systinet.platform.persistence.RepositoryPersistenceException;
import com.hp.systinet.platform.persistence.dao.sdm.artifact.RelationDao;
import com.hp.systinet.platform.sdm.impl.AbstractArtifactBase;
import com.hp.systinet.platform.sdm.internal.SdmGoofer;
import com.hp.systinet.repository.exceptions.RelationDuplicityException;
import com.hp.systinet.repository.exceptions.RelationDuplicityInfo;
import com.hp.systinet.repository.sdm.ArtifactBase;
import com.hp.systinet.repository.sdm.properties.Uuid;
import com.hp.systinet.repository.slices.LifecycleSliceResolver;
import com.hp.systinet.repository.structures.ArtifactPartSelector;

/**
 * Relations between artifacts through the relationDao bean.
 */
public class RelationDaoTest extends PersistenceTestBase {

    /**
     * Prefixed to a property name to form a relation type, for example NS + "endpoints".
     */
    private static final String NS = "{http://systinet.com/2005/05/soa/model/property}";

    @Autowired
    private RelationDao relationDao;

    /**
     * The path "/" + name is what relations later report as the target path, for example "/e1",
     * which the far helper compares.
     */
    private ArtifactBase stored(String sdmName, String name) {
        ArtifactBase artifact = newArtifact(sdmName, name);
        ((AbstractArtifactBase) artifact).set_path("/" + name);
        // a minute ago, so that later revisions opened a second after it are in the past too
        SdmGoofer.asReadonlyPropertiesSetter(artifact).set_revisionTimestamp(new Date(System.currentTimeMillis() - 60000));
        artifactDao.create(artifact);
        return artifact;
    }

    /** A new relation of the source's type, created at the source's revision timestamp. */
    private DaoRelation rel(ArtifactBase source, ArtifactBase target, String property, DaoRelation.RelationState state) {
        DaoRelation relation = new DaoRelation();
        relation.setSourceUuid(source.get_uuid());
        relation.setTargetUuid(target.get_uuid());
        relation.setType(NS + property);
        // Dating the relation at the source's revision start makes it visible when that revision
        // is read.
        relation.setCreatedOn(source.get_revisionTimestamp());
        relation.setRelationState(state);
        return relation;
    }

    private DaoRelation save(ArtifactBase source, ArtifactBase target, String property, DaoRelation.RelationState state) {
        return relationDao.save(rel(source, target, property, state), source.get_artifactSdmName());
    }

    /**
     * A service's endpoints relation in current state. The saving test expects the endpoint's
     * inverse property to be service.
     */
    private DaoRelation link(ArtifactBase service, ArtifactBase endpoint) {
        return save(service, endpoint, "endpoints", current);
    }

    /** Records the current revision in history and opens the next one at the given time. */
    private void nextRevision(ArtifactBase artifact, Date at) {
        Uuid uuid = artifact.get_uuid();
        artifactDao.copyToHistory(uuid, null, false, false, artifact.get_revisionTimestamp());
        artifactDao.copyToHistory(uuid, artifactDao.getArtifactForUpdate(uuid, artifact.get_artifactSdmName()), false, true, at);
        flushAndClear();
        ArtifactBase change = artifactDao.get(uuid, null, null, null, null);
        SdmGoofer.asReadonlyPropertiesSetter(change).set_revisionTimestamp(at);
        artifactDao.update(change, artifactDao.getArtifactForUpdate(uuid, artifact.get_artifactSdmName()), null, false, false, false);
        flushAndClear();
    }

    private ArtifactBase read(ArtifactBase artifact, Integer revision) {
        return artifactDao.get(artifact.get_uuid(), null, revision, null, null);
    }

    /**
     * Outgoing relations give their target paths and incoming ones give their source uuids.
     * Sorting makes comparisons independent of query order and matches the sorted output of uuids.
     */
    private static List<String> far(List<DaoRelation> relations, boolean outgoing) {
        List<String> names = new ArrayList<String>();
        for (DaoRelation relation : relations) {
            names.add(outgoing ? relation.getTargetPath() : relation.getSourceUuid().toString());
        }
        Collections.sort(names);
        return names;
    }

    private static List<String> uuids(ArtifactBase... artifacts) {
        List<String> uuids = new ArrayList<String>();
        for (ArtifactBase artifact : artifacts) {
            uuids.add(artifact.get_uuid().toString());
        }
        Collections.sort(uuids);
        return uuids;
    }

    /**
     * Joins both ends' uuid, sdm name and model name with the property name, so one comparison
     * checks that outgoing and incoming reads fill the same fields.
     */
    private static String ends(DaoRelation r) {
        return r.getSourceUuid() + " " + r.getSourceSdmName() + " " + r.getSourceModelName() + " " + r.getPropertyName() + " "
                + r.getTargetUuid() + " " + r.getTargetSdmName() + " " + r.getTargetModelName();
    }

    @Test
    public void savedRelationIsReadFromBothEnds() {
        ArtifactBase service = stored("businessService", "s");
        ArtifactBase endpoint = stored("endpoint", "e");
        DaoRelation saved = link(service, endpoint);
        // Save is expected to resolve the local ids of both ends and the target's path, revision,
        // sdm name and model name from the stored target.
        assertEquals(SdmGoofer.getLocalId(service), saved.getSourceId());
        assertEquals(SdmGoofer.getLocalId(endpoint), saved.getTargetId());
        assertEquals("/e 1 endpoint public", saved.getTargetPath() + " " + saved.getTargetRevision() + " "
                + saved.getTargetSdmName() + " " + saved.getTargetModelName());
        // Clearing the session makes the reads below hit the database.
        flushAndClear();

        String ends = service.get_uuid() + " businessService public endpoints " + endpoint.get_uuid() + " endpoint public";
        assertEquals(ends, ends(relationDao.getOutgoingRelations(service, null, null, null).get(0)));
        assertEquals(ends, ends(relationDao.getIncomingRelations(endpoint, null, null, null).get(0)));
        assertEquals(current, relationDao.getIncominRelationsByUuid(endpoint.get_uuid()).get(0).getRelationState());
    }

    @Test
    public void saveChecksTheInverseCardinalityAndDefaultsAnUnknownTarget() {
        ArtifactBase service = stored("businessService", "s");
        ArtifactBase other = stored("businessService", "s2");
        ArtifactBase endpoint = stored("endpoint", "e");
        link(service, endpoint);
        try {
            // A contact type lacks the inverse service property, so save is expected to refuse the
            // relation with this message.
            link(service, stored("contact", "c"));
            fail();
        } catch (RepositoryPersistenceException e) {
            assertEquals("Artifact type contact has no inverse relation property service.", e.getMessage());
        }
        try {
            // An endpoint may have only one service, so a second source is expected to raise a
            // duplicity error naming the target, the inverse name and both sources.
            link(other, endpoint);
            fail();
        } catch (RelationDuplicityException e) {
            RelationDuplicityInfo info = e.getRelationDuplicityInfos().get(0);
            assertEquals(endpoint.get_uuid() + " service", info.getTargetUuid() + " " + info.getRelationName());
            assertEquals(new HashSet<Uuid>(asList(service.get_uuid(), other.get_uuid())), info.getSourceUuids());
        }
        // the same source again, and a deleted relation, pass
        link(service, endpoint);
        DaoRelation deleted = rel(other, endpoint, "endpoints", current);
        deleted.setDeleted(true);
        relationDao.save(deleted, "businessService");

        // The target was built but never stored. The relation is expected to get the placeholder
        // path "/unknown_path/", revision 1, a deleted target and no sdm name.
        DaoRelation unknown = link(service, newArtifact("endpoint", "gone"));
        assertEquals("/unknown_path/ 1 true null", unknown.getTargetPath() + " " + unknown.getTargetRevision() + " "
                + unknown.isTargetDeleted() + " " + unknown.getTargetSdmName());
    }

    @Test
    public void outgoingRelationsAreReadAtRevisionsAndDates() {
        ArtifactBase service = stored("businessService", "s");
        ArtifactBase e1 = stored("endpoint", "e1");
        DaoRelation old = link(service, e1);
        // t1 starts revision 1, and t2 one second later starts the latest revision.
        Date t1 = service.get_revisionTimestamp();
        Date t2 = new Date(t1.getTime() + 1000);
        nextRevision(service, t2);
        ArtifactBase latest = read(service, null);
        // The old relation is closed at t2 and saved again, so only revision 1 still sees e1,
        // while e2 is linked to the latest revision.
        relationDao.removeRelation(old, latest, t2, false);
        relationDao.save(old, "businessService");
        link(latest, stored("endpoint", "e2"));
        ArtifactBase first = read(service, 1);

        assertEquals(asList("/e2"), far(relationDao.getOutgoingRelations(latest, null, null, null), true));
        // a date before the latest revision is raised to its start
        assertEquals(asList("/e2"), far(relationDao.getOutgoingRelations(latest, t1, null, null), true));
        assertEquals(asList("/e1"), far(relationDao.getOutgoingRelations(first, null, null, null), true));
        // dates are kept within the revision: before its start, and past the next one's
        assertEquals(asList("/e1"), far(relationDao.getOutgoingRelations(first, new Date(0), null, null), true));
        // t2 + 5000 lies past the next revision's start, yet revision 1 still sees only e1.
        assertEquals(asList("/e1"), far(relationDao.getOutgoingRelations(first, new Date(t2.getTime() + 5000), null, null), true));
        // an artifact without a revision reads the live rows
        SdmGoofer.asReadonlyPropertiesSetter(latest).set_revision(null);
        assertEquals(asList("/e2"), far(relationDao.getOutgoingRelations(latest, null, null, null), true));
    }

    @Test
    public void incomingExactRelationsMatchOnlyTheirTargetRevision() {
        ArtifactBase service = stored("businessService", "s");
        ArtifactBase exactOne = stored("endpoint", "e1");
        ArtifactBase currentOne = stored("endpoint", "e2");
        // An exact relation is bound to the service revision current at save time, so only
        // revision 1 sees it. A current relation follows the latest revision.
        save(exactOne, service, "service", exact);
        save(currentOne, service, "service", current);
        nextRevision(service, new Date(service.get_revisionTimestamp().getTime() + 1000));

        assertEquals(uuids(exactOne, currentOne), far(relationDao.getIncomingRelations(read(service, 1), null, null, null), false));
        assertEquals(uuids(currentOne), far(relationDao.getIncomingRelations(read(service, null), null, null, null), false));
    }

    @Test
    public void partSelectorFiltersByRelationProperty() {
        ArtifactBase service = stored("businessService", "s");
        ArtifactBase endpoint = stored("endpoint", "e");
        link(service, endpoint);
        // a relation of another type
        relationDao.save(rel(service, stored("businessService", "s2"), "service", current), "endpoint");

        // The selector naming endpoints keeps only that relation. The RELATIONS selector below
        // returns both.
        assertEquals(asList("/e"), far(relationDao.getOutgoingRelations(service, null, new ArtifactPartSelector("endpoints"), null, null), true));
        assertEquals(2, relationDao.getOutgoingRelations(service, null, ArtifactPartSelector.RELATIONS, null, null).size());
        // a selector naming no relation selects them all
        assertEquals(2, relationDao.getOutgoingRelations(service, null, new ArtifactPartSelector("name"), null, null).size());
        // incoming rows are stored under the inverse (outgoing) name
        assertEquals(1, relationDao.getIncomingRelations(endpoint, null, new ArtifactPartSelector("service"), null, null).size());
    }

    @Test
    public void lastApprovedViewGoesThroughTheLifecycleSliceResolver() {
        ArtifactBase service = stored("businessService", "s");
        ArtifactBase approved = stored("endpoint", "e1");
        save(service, approved, "endpoints", exact);
        link(service, stored("endpoint", "e2"));
        // The cast to the concrete DAO exposes the setter that swaps the resolver. The stub adds a
        // relationState = exact restriction when no time is given and returns null otherwise.
        HibernateRelationDao dao = (HibernateRelationDao) relationDao;
        dao.setLifecycleSliceResolver(new LifecycleSliceResolver() {
            public DetachedCriteria getAllRelationsApproval(DetachedCriteria criteria, long localId, Integer revision, Date time) {
                return time == null ? criteria.add(Restrictions.eq("relationState", exact)) : null;
            }
        });
        try {
            assertEquals(asList("/e1"), far(relationDao.getOutgoingRelations(service, null, LAST_APPROVED, null), true));
            assertEquals(uuids(service), far(relationDao.getIncomingRelations(approved, null, ArtifactPartSelector.RELATIONS, LAST_APPROVED, null), false));
            // With a date the stub returns null, and the DAO is expected to return no relations.
            assertEquals(0, relationDao.getOutgoingRelations(service, new Date(), LAST_APPROVED, null).size());
        } finally {
            // Resets the resolver even when an assertion fails, so later tests in the same context
            // do not see the stub.
            dao.setLifecycleSliceResolver(null);
        }
    }

    @Test
    public void removeRelationClosesAllButExactRelations() {
        // e1 and e3 are current relations and e2 is exact. Both the service and e1 then open a new
        // revision at t2.
        ArtifactBase service = stored("businessService", "s");
        ArtifactBase e1 = stored("endpoint", "e1");
        ArtifactBase e2 = stored("endpoint", "e2");
        link(service, e1);
        save(service, e2, "endpoints", exact);
        link(service, stored("endpoint", "e3"));
        Date t2 = new Date(service.get_revisionTimestamp().getTime() + 1000);
        nextRevision(service, t2);
        nextRevision(e1, t2);
        ArtifactBase latest = read(service, null);

        for (DaoRelation relation : relationDao.getOutgoingRelations(latest, null, null, null)) {
            if ("/e3".equals(relation.getTargetPath())) {
                // The relation is evicted before removeRelation, so its change is not written and
                // it stays live.
                relationDao.evictRelation(relation);
            }
            // The last argument is true only for e1, which also got a new revision. This gives the
            // differing revision numbers asserted below.
            relationDao.removeRelation(relation, latest, t2, "/e1".equals(relation.getTargetPath()));
        }
        relationDao.flush();
        flushAndClear();
        // in place the source closes at its revision, for a new version at the one before
        assertEquals("true closed 2 2", closed(e1, t2));
        assertEquals("true exact 1 0", closed(e2, t2));
        // the evicted relation stays live
        assertEquals(asList("/e3"), far(relationDao.getOutgoingRelations(latest, null, null, null), true));
    }

    /**
     * Reads the first incoming row of a target, which is its only one in this test. It checks that
     * the relation was obsoleted at the given time and returns obsolete flag, state, source
     * revision to and target revision to.
     */
    private String closed(ArtifactBase target, Date at) {
        DaoRelation r = relationDao.getIncominRelationsByUuid(target.get_uuid()).get(0);
        assertEquals(at, r.getObsoletedOn());
        return r.isObsolete() + " " + r.getRelationState() + " " + r.getSourceRevisionTo() + " " + r.getTargetRevisionTo();
    }

    @Test
    public void deleteUndeleteAndPurgeFlagBothEnds() {
        ArtifactBase service = stored("businessService", "s");
        ArtifactBase endpoint = stored("endpoint", "e");
        link(service, endpoint);
        // The reverse relation makes the service a target too, so the test can check both the
        // deleted and the targetDeleted flags.
        save(endpoint, service, "service", current);
        List<Uuid> uuids = asList(service.get_uuid());

        // Deleting by the service uuid is expected to flag its outgoing row as deleted and its
        // incoming row as target-deleted. A deleted row no longer shows among the endpoint's
        // incoming relations.
        relationDao.deleteRelations(uuids);
        flushAndClear();
        assertTrue(relationDao.getIncominRelationsByUuid(endpoint.get_uuid()).get(0).isDeleted());
        assertTrue(relationDao.getIncominRelationsByUuid(service.get_uuid()).get(0).isTargetDeleted());
        assertEquals(0, relationDao.getIncomingRelations(endpoint, null, null, null).size());

        relationDao.undeleteRelations(uuids);
        flushAndClear();
        assertFalse(relationDao.getIncominRelationsByUuid(service.get_uuid()).get(0).isTargetDeleted());
        assertEquals(1, relationDao.getIncomingRelations(endpoint, null, null, null).size());

        // Purging is expected to remove the service's outgoing row entirely, while its incoming
        // row keeps the target-deleted flag.
        relationDao.purgeRelations(uuids);
        flushAndClear();
        assertEquals(0, relationDao.getIncominRelationsByUuid(endpoint.get_uuid()).size());
        assertTrue(relationDao.getIncominRelationsByUuid(service.get_uuid()).get(0).isTargetDeleted());
    }

    @Test
    public void existsSingleInversionRelationFindsASecondSourceOfASingleInverse() {
        ArtifactBase service = stored("businessService", "s");
        ArtifactBase other = stored("businessService", "s2");
        ArtifactBase endpoint = stored("endpoint", "e");
        link(service, endpoint);
        // One source on a single inverse yields null.
        assertNull(relationDao.existsSingleInversionRelation(service.get_uuid()));

        // an undeleted source can bring back a second relation that save would refuse
        DaoRelation second = rel(other, endpoint, "endpoints", current);
        second.setDeleted(true);
        relationDao.save(second, "businessService");
        relationDao.undeleteRelations(asList(other.get_uuid()));
        // Once the second source is undeleted, the endpoint has two service sources, and its uuid
        // is reported.
        assertEquals(endpoint.get_uuid(), relationDao.existsSingleInversionRelation(service.get_uuid()));

        // two sources of a multiple inverse are fine
        ArtifactBase e2 = stored("endpoint", "e2");
        // Both endpoints point to the same service through the service property, whose inverse on
        // the service side allows many.
        save(endpoint, other, "service", current);
        save(e2, other, "service", current);
        assertNull(relationDao.existsSingleInversionRelation(e2.get_uuid()));
    }
}
