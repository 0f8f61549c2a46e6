/*
 * Tests TaxonomyDao against a taxonomy artifact plus its tModel and category rows. setUp stores
 * those rows directly through the Hibernate session under their entity names, then flushes and
 * clears. Lookups by tModel key ignore case, but what the results carry depends on the method.
 * Some return the key as stored, and the flat category list repeats the key as the caller passed
 * it.
 */
package com.hp.systinet.platform.persistence.dao.basic.hibernate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;

import com.hp.systinet.platform.persistence.PersistenceTestBase;
import com.hp.systinet.platform.persistence.dao.basic.TaxonomyDao;
import com.hp.systinet.platform.persistence.taxonomy.TaxonomyCategory;
import com.hp.systinet.platform.persistence.taxonomy.TaxonomyTModel;
import com.hp.systinet.platform.sdm.internal.SdmGoofer;
import com.hp.systinet.repository.sdm.ArtifactBase;
import com.hp.systinet.repository.sdm.propertytypes.Category;

public class HibernateTaxonomyDaoTest extends PersistenceTestBase {

    @Autowired
    private TaxonomyDao taxonomyDao;

    private ArtifactBase taxonomy;

    /**
     * Saves first so the category has an id, then sets the parent: a root takes its own id. The
     * object is persistent, so the parent link set after save is written at the next flush.
     */
    private TaxonomyCategory category(TaxonomyTModel tModel, String name, String value, TaxonomyCategory parent) {
        TaxonomyCategory category = new TaxonomyCategory();
        category.setFk_tmodelId(tModel.getId());
        category.setKeyName(name);
        category.setKeyValue(value);
        sessionFactory.getCurrentSession().save("taxonomyCategory", category);
        category.setFk_parentId(parent == null ? category.getId() : parent.getId());
        return category;
    }

    /** Taxonomy "uddi:Key" with the root r (its own parent) over c1 and c2. */
    @Before
    public void setUp() {
        taxonomy = create("taxonomy", "t");
        TaxonomyTModel tModel = new TaxonomyTModel();
        tModel.setTmodelKey("uddi:Key");
        tModel.setTmodelKeyLower("uddi:key");
        // The tModel is tied to the taxonomy artifact through the local id that SdmGoofer reports
        // for it.
        tModel.setFk_inTaxonomy(SdmGoofer.getLocalId(taxonomy));
        sessionFactory.getCurrentSession().save("taxonomyTModel", tModel);
        TaxonomyCategory root = category(tModel, "Root", "r", null);
        category(tModel, "One", "c1", root);
        category(tModel, "Two", "c2", root);
        flushAndClear();
    }

    @Test
    public void taxonomyArtifact() {
        // The uuid lookup matches the key in any case, and the reverse lookup returns the key as
        // stored, not lowercased.
        assertEquals(taxonomy.get_uuid(), taxonomyDao.getTaxonomyArtifactUuid("UDDI:KEY"));
        assertNull(taxonomyDao.getTaxonomyArtifactUuid("uddi:other"));
        assertEquals("uddi:Key", taxonomyDao.getTaxonomyArtifactKey(taxonomy.get_uuid()));
    }

    @Test
    public void flatLists() {
        // The flat list comes in the order root, c1, c2, and every Category carries the key in the
        // caller's spelling.
        assertEquals(Arrays.asList(new Category("UDDI:KEY", "Root", "r"), new Category("UDDI:KEY", "One", "c1"),
                new Category("UDDI:KEY", "Two", "c2")), taxonomyDao.getFlatCategoryList("UDDI:KEY"));
        List<String> values = new ArrayList<String>();
        for (TaxonomyCategory category : taxonomyDao.getFlatTaxonomyCategoryList("uddi:KEY")) {
            values.add(category.getKeyValue());
        }
        assertEquals(Arrays.asList("r", "c1", "c2"), values);
    }

    @Test
    public void getParentCategories() {
        // Requests match on key, in any case, and on value. The root r is its own parent, so it
        // gets no entry; the entry for c2 carries the stored key and the category names.
        Map<Category, Category> parents = taxonomyDao.getParentCategories(
                Arrays.asList(new Category("UDDI:key", null, "c2"), new Category("uddi:key", null, "r")));
        assertEquals(Collections.singletonMap(new Category("uddi:Key", "Two", "c2"), new Category("uddi:Key", "Root", "r")),
                parents);
    }

    @Test(expected = IllegalArgumentException.class)
    public void getParentCategoriesOfNothing() {
        // An empty request list is refused with IllegalArgumentException rather than answered with
        // an empty map.
        taxonomyDao.getParentCategories(new ArrayList<Category>());
    }
}
