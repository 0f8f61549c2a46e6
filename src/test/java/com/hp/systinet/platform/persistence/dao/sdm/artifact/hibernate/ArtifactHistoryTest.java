/*
 * Exercises the Hibernate artifact DAO on revision history, long descriptions, long string
 * properties, data content and extensions. Each test builds artifacts with the base class helpers
 * and writes them through artifactDao. It then calls flushAndClear so that later reads come from
 * the database rather than the session. Results are checked both through DAO reads and through
 * native SQL counts on the head tables and the "_Rev" history tables.
 */
package com.hp.systinet.platform.persistence.dao.sdm.artifact.hibernate;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Date;

import org.junit.Test;

import com.hp.systinet.lang.Pair;
import com.hp.systinet.persistence.io.CachedCRC32InputStream;
import com.hp.systinet.platform.persistence.PersistenceTestBase;
import com.hp.systinet.platform.persistence.RepositoryPersistenceException;
import com.hp.systinet.platform.persistence.impl.ExtensionArtifactBase;
import com.hp.systinet.platform.sdm.impl.AbstractArtifactBase;
import com.hp.systinet.platform.sdm.internal.SdmGoofer;
import com.hp.systinet.repository.exceptions.RepositoryException;
import com.hp.systinet.repository.sdm.ArtifactBase;
import com.hp.systinet.repository.sdm.generated.ShippedModel;
import com.hp.systinet.repository.sdm.propertytypes.Category;
import com.hp.systinet.repository.sdm.propertytypes.CategoryBag;
import com.hp.systinet.repository.sdm.propertytypes.StringProperty;
import com.hp.systinet.repository.structures.ArtifactData;
import com.hp.systinet.repository.structures.ArtifactPartSelector;

/**
 * Revisions and history, long descriptions and properties, data and extensions.
 */
public class ArtifactHistoryTest extends PersistenceTestBase {

    /**
     * Shorthand selector used by every full read in this class.
     */
    private static final ArtifactPartSelector ALL = ArtifactPartSelector.ALL_PROPERTIES;

    /**
     * Reads the stream one byte at a time until read returns -1, then decodes the bytes as UTF-8,
     * so an empty stream yields an empty string; the stream is not closed here.
     */
    private static String text(InputStream in) throws IOException {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        for (int b = in.read(); b != -1; b = in.read()) {
            out.write(b);
        }
        return out.toString("UTF-8");
    }

    /**
     * Runs native SQL in the current session and expects exactly one numeric cell; casting through
     * Number accepts whatever numeric type the driver returns for count(*).
     */
    private int count(String sql) {
        return ((Number) sessionFactory.getCurrentSession().createSQLQuery(sql).uniqueResult()).intValue();
    }

    /**
     * Creates a service with its first revision recorded, then opens revision 2 renamed.
     */
    private ArtifactBase serviceWithTwoRevisions(Date second) {
        ArtifactBase service = newArtifact("businessService", "v1");
        service.setProperty("criticality", new Category(ShippedModel.CRITICALITY_TAXONOMY, "Low", "low"));
        CategoryBag bag = new CategoryBag();
        bag.getCategories().add(new Category("uddi:domains", "Sales", "sales"));
        service.setProperty("categoryBag", bag);
        ((AbstractArtifactBase) service).set_owner("alice");
        // Passing null as the stored artifact records the freshly created state as revision 1 in
        // history, stamped with the artifact's own revision timestamp.
        artifactDao.create(service);
        artifactDao.copyToHistory(service.get_uuid(), null, false, false, service.get_revisionTimestamp());
        // The session is cleared so the locked read below loads the row from the database.
        flushAndClear();

        ArtifactBase stored = artifactDao.getArtifactForUpdate(service.get_uuid(), "businessService");
        // With the locked copy and the fourth flag true, copyToHistory hands back the artifact at
        // revision 2, dated at the given time.
        ArtifactBase opened = artifactDao.copyToHistory(service.get_uuid(), stored, false, true, second);
        assertEquals(Integer.valueOf(2), opened.get_revision());
        flushAndClear();

        ArtifactBase change = artifactDao.get(service.get_uuid(), ALL, null, null, null);
        change.setProperty("name", new StringProperty("v2"));
        // The revision timestamp is read-only on the public API, so it is set through the internal
        // setter to make the renamed head carry the revision 2 date.
        SdmGoofer.asReadonlyPropertiesSetter(change).set_revisionTimestamp(second);
        assertEquals(1, artifactDao.update(change, artifactDao.getArtifactForUpdate(service.get_uuid(), "businessService"), null, false, false, false));
        // Moves the renamed head state into history, so revision 2 can be read back as "v2".
        artifactDao.moveToHistory(service.get_uuid());
        flushAndClear();
        return service;
    }

    @Test
    public void revisionsAreReadByNumberAndDate() {
        // One minute ahead, so revision 2 starts strictly after revision 1 and date lookups
        // between the two stay unambiguous.
        Date second = new Date(System.currentTimeMillis() + 60000);
        ArtifactBase service = serviceWithTwoRevisions(second);
        Date first = service.get_revisionTimestamp();

        ArtifactBase old = artifactDao.get(service.get_uuid(), ALL, 1, null, null);
        assertEquals("v1", old.getProperty("name").toString());
        assertFalse(old.is_lastRevision());
        // A historical copy points back to the head row: its present id equals the head's local
        // id.
        assertEquals(SdmGoofer.getLocalId(service), SdmGoofer.getPresentId(old));
        // Revision 1 ends one millisecond before revision 2 starts; with second = T, its end
        // timestamp is T - 1.
        assertEquals(second.getTime() - 1, ((AbstractArtifactBase) old).get_revisionTimestampTo().getTime());
        assertEquals("v2", artifactDao.get(service.get_uuid(), ALL, 2, null, null).getProperty("name").toString());
        // A date 1 ms after the first revision falls inside revision 1, while the exact start of
        // revision 2 selects "v2".
        assertEquals("v1", artifactDao.get(service.get_uuid(), ALL, null, new Date(first.getTime() + 1), null).getProperty("name").toString());
        assertEquals("v2", artifactDao.get(service.get_uuid(), ALL, null, second, null).getProperty("name").toString());
        // Revision number 0 resolves to the latest revision.
        assertEquals("v2", artifactDao.get(service.get_uuid(), ALL, 0, null, null).getProperty("name").toString());
        assertEquals(service.getCategoryBag(), old.getCategoryBag());
        assertEquals("low", ((Category) old.getProperty("criticality")).getVal());
        // Each of the two revisions keeps its own criticality row in the history category table.
        assertEquals(2, count("select count(*) from rygt_ctgryPty_Rev where discriminator = 'businessService_criticality'"));

        // A negative revision, revision 3 of a two-revision artifact, and a date one second before
        // revision 1 must each be rejected with a message.
        for (Object[] wrong : new Object[][] {{-1, null}, {3, null}, {null, new Date(first.getTime() - 1000)}}) {
            try {
                artifactDao.get(service.get_uuid(), ALL, (Integer) wrong[0], (Date) wrong[1], null);
                fail();
            } catch (RepositoryPersistenceException e) {
                assertNotNull(e.getMessage());
            }
        }
    }

    @Test
    public void historyRowsFollowOwnersAndDelete() {
        ArtifactBase service = serviceWithTwoRevisions(new Date(System.currentTimeMillis() + 60000));
        // One historical local id per revision, in a list that is reused for the owner calls
        // below.
        java.util.List<Long> historical = artifactDao.uuidsToHistoricalLocalIds(Arrays.asList(service.get_uuid()));
        assertEquals(2, historical.size());
        assertEquals(Arrays.asList("alice"), artifactDao.idsToOwners(historical.subList(0, 1)));
        // The returned list holds the ids whose owner was changed, here both of them.
        assertEquals(historical, artifactDao.changeOwnerOfHistoricalArtifacts(historical, "bob"));
        assertEquals(Arrays.asList("bob", "bob"), artifactDao.idsToOwners(historical));

        // Deleting the head also empties the resource and category history tables.
        artifactDao.delete(artifactDao.getArtifactForUpdate(service.get_uuid(), "businessService"));
        flushAndClear();
        assertEquals(0, count("select count(*) from ry_resource_Rev"));
        assertEquals(0, count("select count(*) from rygt_ctgryPty_Rev"));
    }

    @Test
    public void longDescriptionIsKeptInSegments() {
        // Starts with markup and an entity, then pads in 5-character steps: 18 + 5 × 597 = 3003
        // characters.
        StringBuilder text = new StringBuilder("<b>Long</b> &amp; ");
        while (text.length() < 3000) {
            text.append("word ");
        }
        ArtifactBase service = newArtifact("businessService", "long");
        service.setDescription(text.toString());
        artifactDao.create(service);
        artifactDao.copyToHistory(service.get_uuid(), null, false, false, service.get_revisionTimestamp());
        flushAndClear();
        assertEquals(text.toString(), artifactDao.get(service.get_uuid(), ALL, null, null, null).getDescription());
        // The full text comes back from the head and from revision 1, even though the main column
        // holds only part of it.
        assertEquals(text.toString(), artifactDao.get(service.get_uuid(), ALL, 1, new Date(), null).getDescription());
        String column = (String) sessionFactory.getCurrentSession().createSQLQuery("select description from ry_resource").uniqueResult();
        // The ry_resource column keeps 1024 characters, with the tags removed and "&amp;" turned
        // into "&".
        assertEquals(1024, column.length());
        assertTrue(column.startsWith("Long & word"));

        LongDescriptionHelper helper = new LongDescriptionHelper();
        // With a limit of 10, the 24-character description is rejected, and the message names the
        // limit.
        helper.setMaxLength(10);
        ArtifactBase tooLong = newArtifact("businessService", "tooLong");
        tooLong.setDescription("more than ten characters");
        try {
            helper.scatterLongDescription(tooLong);
            fail();
        } catch (RepositoryException e) {
            assertTrue(e.getMessage().contains("10"));
        }
    }

    @Test
    public void longPropertiesAreKeptWhole() {
        // A 700-character string, long enough to exceed the 255-character column.
        String spec = new String(new char[700]).replace('\0', 's');
        ArtifactBase service = newArtifact("businessService", "spec");
        service.setProperty("r_specification", new StringProperty(spec));
        artifactDao.create(service);
        artifactDao.copyToHistory(service.get_uuid(), null, false, false, service.get_revisionTimestamp());
        flushAndClear();
        // The type table column holds only the first 255 characters, yet get below returns all
        // 700.
        assertEquals(255, ((String) sessionFactory.getCurrentSession().createSQLQuery("select r_specification from ryga_businessService").uniqueResult()).length());
        assertEquals(spec, artifactDao.get(service.get_uuid(), ALL, null, null, null).getProperty("r_specification").toString());
        ArtifactBase old = artifactDao.get(service.get_uuid(), ALL, 1, new Date(), null);
        assertEquals(spec, old.getProperty("r_specification").toString());
        // After the value is cleared, fillLongProperties with the flag true restores the full text
        // for this historical copy.
        old.setProperty("r_specification", null);
        ((HibernateArtifactDao) artifactDao).fillLongProperties(old, true, null);
        assertEquals(spec, old.getProperty("r_specification").toString());
    }

    @Test
    public void dataIsWrittenAndReadForHeadAndRevision() throws IOException {
        ArtifactBase document = newArtifact("dataAttachment", "doc");
        document.setProperty("contentType", new StringProperty("text/xml"));
        document.setProperty("isCached", new com.hp.systinet.repository.sdm.properties.SimplePropertyValue(Boolean.TRUE));
        artifactDao.create(document);
        artifactDao.copyToHistory(document.get_uuid(), null, false, false, document.get_revisionTimestamp());
        flushAndClear();
        AbstractArtifactBase created = (AbstractArtifactBase) artifactDao.getArtifactForUpdate(document.get_uuid(), "dataAttachment");
        // The create path sets the data flags: text/xml gives a non-binary artifact with format
        // ".xml", and cached follows the isCached property.
        assertEquals(Boolean.FALSE, created.get_binary());
        assertEquals(Boolean.TRUE, created.get_cached());
        assertEquals(".xml", created.get_dataFormat());
        // Before any content is written, the head has no stream and no data revision or place.
        assertNull(artifactDao.getData(document.get_uuid(), 1, false).getInputStream());
        assertNull(artifactDao.getDataRevisionAndPlace(document.get_uuid(), null));

        InputStream content = new CachedCRC32InputStream(new ByteArrayInputStream("<a/>".getBytes("UTF-8")));
        // The CRC-computing wrapper is what updateData receives; writing for revision 1 reports
        // one affected row.
        assertEquals(1, artifactDao.updateData(document.get_uuid(), new com.hp.systinet.platform.sdm.structures.impl.ArtifactDataImpl(content, "text/xml"), 1));
        // Marks data revision 1 as the artifact's latest before the reads that follow.
        created.set_lastDataRevision(1);
        flushAndClear();
        ArtifactData head = artifactDao.getData(document.get_uuid(), 1, false);
        assertEquals("<a/>", text(head.getInputStream()));
        assertEquals("text/xml", head.getContentType());
        // With the third argument true, the same content is returned.
        assertEquals("<a/>", text(artifactDao.getData(document.get_uuid(), 1, true).getInputStream()));
        // The pair holds the data revision and a place flag; with or without an explicit revision
        // it is (1, false) while the data sits only on the head.
        assertEquals(new Pair<Integer, Boolean>(1, false), artifactDao.getDataRevisionAndPlace(document.get_uuid(), null));
        assertEquals(new Pair<Integer, Boolean>(1, false), artifactDao.getDataRevisionAndPlace(document.get_uuid(), 1));

        artifactDao.moveToHistory(document.get_uuid());
        artifactDao.copyToHistory(document.get_uuid(), null, true, true, new Date());
        flushAndClear();
        // After moveToHistory and copyToHistory with both flags true, the place flag turns true
        // for the same data revision.
        assertEquals(new Pair<Integer, Boolean>(1, true), artifactDao.getDataRevisionAndPlace(document.get_uuid(), null));
        assertEquals(new Pair<Integer, Boolean>(1, true), artifactDao.getDataRevisionAndPlace(document.get_uuid(), 1));

        artifactDao.updateData(document.get_uuid(), null, 1);
        flushAndClear();
        // Writing null content leaves revision 2 with an empty, non-null stream.
        assertEquals(-1, artifactDao.getData(document.get_uuid(), 2, false).getInputStream().read());
    }

    @Test
    public void extensionsAreWrittenToHeadAndRevision() throws IOException {
        ArtifactBase service = create("businessService", "ext");
        artifactDao.copyToHistory(service.get_uuid(), null, false, false, service.get_revisionTimestamp());
        // Extensions are written after revision 1 exists, so both the head row and the history row
        // get them.
        artifactDao.updateExtensions(service);
        flushAndClear();
        ExtensionArtifactBase extension = (ExtensionArtifactBase) sessionFactory.getCurrentSession()
                .createQuery("from extensionArtifactBase where _uuid = :uuid").setParameter("uuid", service.get_uuid()).uniqueResult();
        String xml = text(extension.get_extensionStream());
        // The generated XML must mention the extensions element, the descriptor and the artifact's
        // uuid.
        assertTrue(xml, xml.contains("extensions") && xml.contains("descriptor") && xml.contains(service.get_uuid().toString()));
        // Exactly one history row has a non-null extensions column.
        assertEquals(1, count("select count(*) from ry_resource_Rev where m_extensions is not null"));
    }
}
