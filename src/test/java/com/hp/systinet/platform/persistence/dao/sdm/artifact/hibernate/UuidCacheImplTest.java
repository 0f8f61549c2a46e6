/*
 * Checks the uuid cache that the artifact DAO keeps. The cache maps a uuid to its local id and sdm
 * name, and a local id back to the uuid and sdm name. Creating an artifact fills it, deleting
 * empties all three lookups, and reads after an eviction refill it.
 */
package com.hp.systinet.platform.persistence.dao.sdm.artifact.hibernate;

import static org.junit.Assert.*;

import com.hp.systinet.lang.Pair;
import com.hp.systinet.platform.persistence.PersistenceTestBase;
import com.hp.systinet.platform.persistence.dao.sdm.artifact.UuidCache;
import com.hp.systinet.platform.sdm.internal.SdmGoofer;
import com.hp.systinet.repository.sdm.ArtifactBase;
import com.hp.systinet.repository.sdm.properties.Uuid;

import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;

public class UuidCacheImplTest extends PersistenceTestBase {

    @Autowired
    private UuidCache uuidCache;

    @Test
    public void createFillsAndDeleteEmptiesTheCache() {
        ArtifactBase artifact = create("businessService", "cached");
        Uuid uuid = artifact.get_uuid();
        Long localId = SdmGoofer.getLocalId(artifact);
        assertCached(uuid, localId);
        artifactDao.delete(artifact);
        assertNull(uuidCache.getLocalId(uuid, null));
        assertNull(uuidCache.getSdmName(uuid, null));
        assertNull(uuidCache.getUuidAndSdmName(localId));
    }

    @Test
    public void readsFillTheCache() {
        ArtifactBase artifact = create("businessService", "read");
        Uuid uuid = artifact.get_uuid();
        // Clearing the session and evicting the entry force the following lookup to reach the
        // database, so any cached answer must come from that read.
        flushAndClear();
        uuidCache.removeItem(uuid);
        assertEquals("businessService", artifactDao.getArtifactSdmName(uuid));
        assertEquals("businessService", uuidCache.getSdmName(uuid, null));
        // Evicted again so the full get below is shown to refill both directions on its own.
        uuidCache.removeItem(uuid);
        assertNotNull(artifactDao.get(uuid, null, null, null, null));
        assertCached(uuid, SdmGoofer.getLocalId(artifact));
    }

    /**
     * The sdm name is fixed to businessService, so this helper only suits artifacts of that type.
     */
    private void assertCached(Uuid uuid, Long localId) {
        assertEquals(localId, uuidCache.getLocalId(uuid, null));
        Pair<Uuid, String> pair = uuidCache.getUuidAndSdmName(localId);
        assertEquals(uuid, pair.getFirst());
        assertEquals("businessService", pair.getSecond());
    }
}
