package com.hp.systinet.platform.sdm;

import java.util.Date;

/**
 * Sets the read-only system properties of an artifact; only the persistence layer does that.
 */
public interface ReadonlyPropertiesSetter {

    void set_cached(Boolean cached);

    void set_originUrl(String originUrl);

    void set_binary(Boolean binary);

    void set_changeTimestamp(Date changeTimestamp);

    void set_lastDataRevision(Integer lastDataRevision);

    void set_revision(Integer revision);

    void set_revisionTimestamp(Date revisionTimestamp);
}
