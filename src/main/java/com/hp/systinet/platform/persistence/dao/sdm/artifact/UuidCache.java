/*
 * Declares a cache keyed by Uuid that holds local ids and SDM names, with a reverse lookup from a
 * local id to both, and removal per Uuid.
 */
package com.hp.systinet.platform.persistence.dao.sdm.artifact;

import com.hp.systinet.lang.Pair;
import com.hp.systinet.repository.sdm.properties.Uuid;

public interface UuidCache {

    void putLocalId(Uuid uuid, Long localId);

    void putSdmName(Uuid uuid, String sdmName);

    Long getLocalId(Uuid uuid, Long localId);

    String getSdmName(Uuid uuid, String sdmName);

    Pair<Uuid, String> getUuidAndSdmName(Long localId);

    void removeItem(Uuid uuid);    

}
