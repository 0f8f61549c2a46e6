/*
 * Exercises the Hibernate artifact DAO on creating, reading, updating and deleting artifacts, and
 * on the lookups between local ids, uuids, paths, REST names, domains and owners. Most tests start
 * from newService, which fills single and multi-valued properties, a category, a category bag with
 * a group and an identifier bag. The artifact is created and the session flushed and cleared, so
 * the assertions see database state. Updates follow a fixed order: a change object read with get,
 * a locked stored copy from getArtifactForUpdate, then update, whose returned row count shows
 * whether the change was applied. Native SQL counts check which rows exist in the resource,
 * category, category group and name-URL tables.
 */
package com.hp.systinet.platform.persistence.dao.sdm.artifact.hibernate;

import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.junit.Test;

import com.hp.systinet.lang.Pair;
import com.hp.systinet.lang.Triplet;
import com.hp.systinet.persistence.NoLockDialect;
import com.hp.systinet.platform.persistence.PersistenceTestBase;
import com.hp.systinet.platform.persistence.RepositoryPersistenceException;
import com.hp.systinet.platform.sdm.impl.AbstractArtifactBase;
import com.hp.systinet.platform.sdm.internal.SdmGoofer;
import com.hp.systinet.repository.sdm.ArtifactBase;
import com.hp.systinet.repository.sdm.generated.ShippedModel;
import com.hp.systinet.repository.sdm.properties.MultiplePropertyValue;
import com.hp.systinet.repository.sdm.properties.SinglePropertyValue;
import com.hp.systinet.repository.sdm.properties.Uuid;
import com.hp.systinet.repository.sdm.propertytypes.Category;
import com.hp.systinet.repository.sdm.propertytypes.CategoryBag;
import com.hp.systinet.repository.sdm.propertytypes.CategoryGroup;
import com.hp.systinet.repository.sdm.propertytypes.IdentifierBag;
import com.hp.systinet.repository.sdm.propertytypes.NameUrlPair;
import com.hp.systinet.repository.sdm.propertytypes.StringProperty;
import com.hp.systinet.repository.structures.ArtifactPartSelector;

/**
 * Storing, reading, updating and deleting artifacts, and the identity lookups.
 */
public class ArtifactStoreTest extends PersistenceTestBase {

    /**
     * Builds an unsaved businessService with the given name, path "/services/" + name, REST name,
     * domain "default" and owner "Alice"; the identity lookup tests depend on these exact values.
     */
    private ArtifactBase newService(String name) {
        ArtifactBase service = newArtifact("businessService", name);
        service.setProperty("keywords", new MultiplePropertyValue(Arrays.asList(new StringProperty("orders"), new StringProperty("sales"))));
        service.setProperty("documentation", new MultiplePropertyValue(Collections.singletonList(new NameUrlPair("wiki", "http://wiki"))));
        service.setProperty("criticality", new Category(ShippedModel.CRITICALITY_TAXONOMY, "High", "high"));
        CategoryBag bag = new CategoryBag();
        bag.getCategories().add(new Category("uddi:domains", "Sales", "sales"));
        bag.getCategoryGroups().add(new CategoryGroup("uddi:regions", new ArrayList<Category>(Arrays.asList(new Category("uddi:regions", "Europe", "eu")))));
        service.setProperty("categoryBag", bag);
        IdentifierBag ids = new IdentifierBag();
        ids.getCategories().add(new Category("uddi:ids", "DUNS", "123"));
        service.setProperty("identifierBag", ids);
        ((AbstractArtifactBase) service).set_path("/services/" + name);
        ((AbstractArtifactBase) service).set_restName(name);
        ((AbstractArtifactBase) service).set_domainId("default");
        ((AbstractArtifactBase) service).set_owner("Alice");
        return service;
    }

    /**
     * Returns the single numeric cell of a native SQL query run in the current session.
     */
    private int count(String sql) {
        return ((Number) sessionFactory.getCurrentSession().createSQLQuery(sql).uniqueResult()).intValue();
    }

    @Test
    public void createdArtifactIsReadBackWithAllItsProperties() {
        ArtifactBase service = newService("orders");
        artifactDao.create(service);
        flushAndClear();

        // A read by uuid with the concrete SDM name returns revision 1 as the last revision, with
        // every property filled.
        ArtifactBase read = artifactDao.get(service.get_uuid(), ArtifactPartSelector.ALL_PROPERTIES, null, null, "businessService");
        assertEquals("orders", read.getProperty("name").toString());
        assertEquals(Integer.valueOf(1), read.get_revision());
        assertTrue(read.is_lastRevision());
        List<? extends SinglePropertyValue> keywords = read.getMultiProperty("keywords");
        // Multi-valued properties keep their insertion order.
        assertEquals("[orders, sales]", keywords.toString());
        assertEquals("http://wiki", ((NameUrlPair) read.getMultiProperty("documentation").get(0)).getUrl());
        assertEquals(new Category(ShippedModel.CRITICALITY_TAXONOMY, "High", "high"), read.getProperty("criticality"));
        assertEquals(service.getCategoryBag(), read.getCategoryBag());
        assertEquals(1, ((IdentifierBag) read.getProperty("identifierBag")).getCategories().size());

        // Asking for the generic "artifactBase" type still yields the concrete SDM name, and only
        // the properties named in the selector are initialized.
        ArtifactBase asBase = artifactDao.get(service.get_uuid(), new ArtifactPartSelector("name"), null, null, "artifactBase");
        assertEquals("businessService", asBase.get_artifactSdmName());
        assertTrue(asBase.isPropertyInitialized("name"));
        assertFalse(asBase.isPropertyInitialized("keywords"));
        // An unknown uuid gives null rather than an exception.
        assertNull(artifactDao.get(Uuid.generate(), null, null, null, null));
    }

    @Test
    public void categoriesGetTheArtifactIdAndSingleCategoriesAreCopiedInline() {
        ArtifactBase service = newService("inline");
        artifactDao.create(service);
        flushAndClear();
        Long id = SdmGoofer.getLocalId(service);
        // Two category rows tied to this artifact carry no discriminator, and the single
        // criticality value is stored as its own row, discriminated by
        // "businessService_criticality".
        assertEquals(2, count("select count(*) from rygt_ctgryPty where discriminator is null and fk_resource_id=" + id));
        assertEquals("high", sessionFactory.getCurrentSession().createSQLQuery(
                "select val from rygt_ctgryPty where discriminator='businessService_criticality' and fk_resource_id=" + id).uniqueResult());

        ArtifactBase change = artifactDao.get(service.get_uuid(), null, null, null, null);
        ArtifactBase stored = artifactDao.getArtifactForUpdate(service.get_uuid(), "businessService");
        // Setting the single category to null and updating with the fifth flag true removes its
        // discriminated row.
        change.setProperty("criticality", null);
        assertEquals(1, artifactDao.update(change, stored, null, false, true, false));
        flushAndClear();
        assertEquals(0, count("select count(*) from rygt_ctgryPty where discriminator is not null and fk_resource_id=" + id));
        assertNull(artifactDao.get(service.get_uuid(), ArtifactPartSelector.ALL_PROPERTIES, null, null, null).getProperty("criticality"));
    }

    @Test
    public void emptyMultiPropertiesAndBagsAreReadBackAsNull() {
        ArtifactBase service = newArtifact("businessService", "empty");
        service.setProperty("keywords", new MultiplePropertyValue(new ArrayList<StringProperty>()));
        service.setProperty("categoryBag", new CategoryBag());
        artifactDao.create(service);
        flushAndClear();
        ArtifactBase read = artifactDao.get(service.get_uuid(), ArtifactPartSelector.ALL_PROPERTIES, null, null, null);
        assertNull(read.getProperty("keywords"));
        assertNull(read.getProperty("categoryBag"));
        assertNull(read.getProperty("identifierBag"));
    }

    @Test
    public void updateWritesChangedPropertiesAndRefusesStaleChanges() {
        ArtifactBase service = newService("update");
        artifactDao.create(service);
        flushAndClear();

        // The change object is read without a selector and then edited; the locked stored copy is
        // fetched separately and passed to update.
        ArtifactBase change = artifactDao.get(service.get_uuid(), null, null, null, null);
        change.setProperty("name", new StringProperty("renamed"));
        change.setProperty("keywords", new MultiplePropertyValue(Collections.singletonList(new StringProperty("new"))));
        change.setProperty("documentation", new MultiplePropertyValue(Collections.singletonList(new NameUrlPair("docs", "http://docs"))));
        CategoryBag bag = new CategoryBag();
        bag.getCategories().add(new Category("uddi:domains", "Finance", "finance"));
        change.setProperty("categoryBag", bag);
        ArtifactBase stored = artifactDao.getArtifactForUpdate(service.get_uuid(), "businessService");
        assertEquals(1, artifactDao.update(change, stored, ArtifactPartSelector.ALL_PROPERTIES, false, true, false));
        flushAndClear();

        ArtifactBase read = artifactDao.get(service.get_uuid(), ArtifactPartSelector.ALL_PROPERTIES, null, null, null);
        assertEquals("renamed", read.getProperty("name").toString());
        assertEquals("[new]", read.getMultiProperty("keywords").toString());
        assertEquals("docs", ((NameUrlPair) read.getMultiProperty("documentation").get(0)).getName());
        assertEquals(bag, read.getCategoryBag());
        // Only one name-URL row remains, so the old documentation entry was replaced rather than
        // added to.
        assertEquals(1, count("select count(*) from rygt_nameUrlPair"));

        // A stored copy whose change timestamp is 1000 ms newer than the one the change was read
        // with makes update return 0, so the stale change is not written.
        ArtifactBase fresher = artifactDao.getArtifactsForUpdate(Arrays.asList(service.get_uuid()), "businessService").get(0);
        ((AbstractArtifactBase) fresher).set_changeTimestamp(new java.util.Date(read.get_changeTimestamp().getTime() + 1000));
        assertEquals(0, artifactDao.update(change, fresher, null, false, true, false));
    }

    @Test
    public void updateOfDataSetsDataRevisionFormatAndFlags() {
        ArtifactBase document = newArtifact("dataAttachment", "doc");
        document.setProperty("contentType", new StringProperty("application/pdf"));
        // A binary content type and an origin URL; the create path derives the format ".pdf" and
        // the binary flag, and stores the pair's URL as originUrl.
        document.setProperty("originUrl", new NameUrlPair("spec.pdf", "http://host/spec.pdf"));
        artifactDao.create(document);
        flushAndClear();
        ArtifactBase change = artifactDao.get(document.get_uuid(), null, null, null, null);
        AbstractArtifactBase created = (AbstractArtifactBase) artifactDao.getArtifactForUpdate(document.get_uuid(), "dataAttachment");
        assertEquals(".pdf", created.get_dataFormat());
        assertEquals(Boolean.TRUE, created.get_binary());
        assertEquals("http://host/spec.pdf", created.get_originUrl());

        change.setProperty("contentType", new StringProperty("text/xml"));
        // Updating with the first flag true and a text content type sets data revision 1 and
        // clears the binary flag.
        assertEquals(1, artifactDao.update(change, created, null, true, true, false));
        flushAndClear();
        AbstractArtifactBase updated = (AbstractArtifactBase) artifactDao.getArtifactForUpdate(document.get_uuid(), "dataAttachment");
        assertEquals(Integer.valueOf(1), updated.get_lastDataRevision());
        assertEquals(Boolean.FALSE, updated.get_binary());
    }

    @Test
    public void deleteRemovesRowsAndCategories() {
        ArtifactBase first = newService("first");
        ArtifactBase second = newService("second");
        artifactDao.create(first);
        artifactDao.create(second);
        flushAndClear();

        // Two delete paths are covered, by locked entity and by uuid list with a descriptor;
        // afterwards every resource, category, category group and name-URL row is gone.
        artifactDao.delete(artifactDao.getArtifactForUpdate(first.get_uuid(), "businessService"));
        artifactDao.delete(Arrays.asList(second.get_uuid()), first.getArtifactDescriptor());
        flushAndClear();
        assertEquals(0, count("select count(*) from ry_resource"));
        assertEquals(0, count("select count(*) from rygt_ctgryPty"));
        assertEquals(0, count("select count(*) from rygt_ctgryPtyGroup"));
        assertEquals(0, count("select count(*) from rygt_nameUrlPair"));
    }

    @Test
    public void fetchPropertiesAndCopiesTakeTheSelectedProperties() {
        ArtifactBase service = newService("fetch");
        artifactDao.create(service);
        flushAndClear();
        // An empty selector loads no properties; fetchProperties then fills only the requested one
        // on the same object.
        ArtifactBase partial = artifactDao.get(service.get_uuid(), new ArtifactPartSelector(), null, null, null);
        assertFalse(partial.isPropertyInitialized("keywords"));
        artifactDao.fetchProperties(partial, new ArtifactPartSelector("keywords"));
        assertEquals("[orders, sales]", partial.getMultiProperty("keywords").toString());

        // The copy keeps the uuid and carries the selected property.
        ArtifactBase copy = artifactDao.makeCopyArtifact(partial, new ArtifactPartSelector("keywords"));
        assertEquals(partial.get_uuid(), copy.get_uuid());
        assertEquals("[orders, sales]", copy.getMultiProperty("keywords").toString());
    }

    @Test
    public void identityLookupsMapIdsUuidsPathsAndNames() {
        ArtifactBase a = newService("a");
        ArtifactBase b = newService("b");
        artifactDao.create(a);
        artifactDao.create(b);
        flushAndClear();
        Long idA = SdmGoofer.getLocalId(a);
        Long idB = SdmGoofer.getLocalId(b);
        // The ids are deliberately in reverse creation order (B, A) to show that list results
        // follow the input order.
        List<Long> ids = Arrays.asList(idB, idA);

        assertEquals(Arrays.asList(b.get_uuid(), a.get_uuid()), artifactDao.localIdsToUuids(ids));
        assertEquals(Arrays.asList(idB, idA), artifactDao.uuidsToLocalIds(Arrays.asList(b.get_uuid(), a.get_uuid())));
        // Map-returning lookups are keyed by the local id or uuid passed in; the SDM model id for
        // this type is "public".
        assertEquals(new Pair<Uuid, String>(a.get_uuid(), "default"), ((HibernateArtifactDao) artifactDao).localIdsToUuidAndDomainId(ids).get(idA));
        assertEquals(new Pair<Uuid, String>(a.get_uuid(), "businessService"), artifactDao.localIdToUuidAndSdmName(ids).get(idA));
        Triplet<Uuid, String, String> sdm = artifactDao.localIdToUuidSdmNameAndModelId(ids).get(idB);
        assertEquals(new Triplet<Uuid, String, String>(b.get_uuid(), "businessService", "public"), sdm);
        assertEquals(new Triplet<Uuid, String, String>(a.get_uuid(), "default", "Alice"),
                artifactDao.localIdsToUuidDomainIdOwnerTriplet(ids).get(idA));
        assertEquals(new Triplet<Long, String, String>(idA, "default", "Alice"),
                artifactDao.uuidsToLocalIdDomainOwnerTriplet(Arrays.asList(a.get_uuid())).get(a.get_uuid()));
        assertEquals("businessService", artifactDao.uuidsToSdmNames(Arrays.asList(a.get_uuid())).get(a.get_uuid()));
        // Path and REST name lookups are driven by the values set in newService.
        assertEquals(Arrays.asList(b.get_uuid()), artifactDao.pathsToUuids(Arrays.asList("/services/b")));
        assertEquals(Arrays.asList("/services/a"), artifactDao.uuidsToPaths(Arrays.asList(a.get_uuid())));
        assertEquals(Arrays.asList(a.get_uuid()),
                artifactDao.atomSdmRestNameToUuids(Collections.singletonList(new String[] {"businessService", "a"})));
        assertEquals("businessService", artifactDao.getArtifactSdmName(a.get_uuid()));
        // An empty id list gives an empty result.
        assertTrue(artifactDao.localIdsToUuids(new ArrayList<Long>()).isEmpty());
        try {
            // The cast makes the argument a Collection, which steers overload resolution; with
            // that argument the call must fail with a message mentioning "deprecated".
            artifactDao.atomSdmRestNameToUuids((java.util.Collection<String[]>) new ArrayList<String[]>());
            fail();
        } catch (RepositoryPersistenceException e) {
            assertTrue(e.getMessage().contains("deprecated"));
        }
    }

    @Test
    public void restNamePairsOfDifferentTypesGiveAllTheirUuids() {
        ArtifactBase service = newService("weather-feed");
        ArtifactBase contact = newArtifact("contact", "Olga");
        ((AbstractArtifactBase) contact).set_restName("olga");
        artifactDao.create(service);
        artifactDao.create(contact);
        flushAndClear();
        List<Uuid> uuids = artifactDao.atomSdmRestNameToUuids(Arrays.asList(
                new String[] {"businessService", "weather-feed"}, new String[] {"contact", "olga"}));
        // REST names of different artifact types resolve together; the result is compared as a set
        // because its order is not asserted.
        assertEquals(new HashSet<Uuid>(Arrays.asList(service.get_uuid(), contact.get_uuid())), new HashSet<Uuid>(uuids));
    }

    @Test
    public void ownersAreReadAndChanged() {
        ArtifactBase a = newService("owned");
        artifactDao.create(a);
        flushAndClear();
        Long id = SdmGoofer.getLocalId(a);
        assertEquals(Arrays.asList("Alice"), artifactDao.getOwner(Arrays.asList(id)));
        // changeOwner by ids returns the changed ids, and an owner containing an apostrophe is
        // stored and read back unchanged.
        assertEquals(Arrays.asList(id), artifactDao.changeOwner(Arrays.asList(id), "O'Brien"));
        assertEquals(Arrays.asList("O'Brien"), artifactDao.idsToOwners(Arrays.asList(id)));
        // changeOwner by old owner name returns the uuids of the affected artifacts, and the
        // stored lower-case owner follows the new name.
        assertEquals(Arrays.asList(a.get_uuid()), artifactDao.changeOwner("O'Brien", "Bob"));
        flushAndClear();
        assertEquals("bob", ((AbstractArtifactBase) artifactDao.getArtifactForUpdate(a.get_uuid(), "businessService")).get_ownerLowerCase());
    }

    @Test
    public void longPropertiesAreTrimmedToTheirColumn() {
        ArtifactBase service = newArtifact("businessService", "long");
        String text = new String(new char[300]).replace('\0', 'x');
        // r_specification is cut to its 255-character column, while "name" comes back as the very
        // same instance, untouched.
        StringProperty trimmed = (StringProperty) artifactDao.trimLongProperty(
                service.getArtifactDescriptor().getPropertyDescriptor("r_specification"), new StringProperty(text));
        assertEquals(255, trimmed.getStringValue().length());
        StringProperty name = new StringProperty(text);
        assertSame(name, artifactDao.trimLongProperty(service.getArtifactDescriptor().getPropertyDescriptor("name"), name));
    }

    @Test
    public void noLockModeAndActionQueue() {
        // The session factory's dialect is the no-lock dialect, so its for-update clause shows the
        // DAO's current lock mode.
        NoLockDialect dialect = (NoLockDialect) ((org.hibernate.impl.SessionFactoryImpl) sessionFactory).getDialect();
        // While no-lock is on the for-update clause is empty; the finally block switches it back
        // off so later queries lock again.
        artifactDao.setNoLock(true);
        try {
            assertEquals("", dialect.getForUpdateString());
        } finally {
            artifactDao.setNoLock(false);
        }
        assertEquals(" for update", dialect.getForUpdateString());
        // clearActionQueue runs after a create that is still pending and must not throw.
        create("businessService", "queued");
        artifactDao.clearActionQueue();
    }
}
