/*
 * Two-way lookup between a Uuid and its local id and sdm name, kept in one Ehcache Cache. Each
 * entry is stored under the uuid key and, once a local id is known, also under the local id key.
 * The put methods fill and update entries, the get methods return the caller's value when it is
 * non-null and otherwise consult the cache, and removeItem drops both keys. setUuidInternalCache
 * must be called before any other method.
 */
package com.hp.systinet.platform.persistence.dao.sdm.artifact.hibernate;

import com.hp.systinet.lang.Pair;
import com.hp.systinet.platform.persistence.dao.sdm.artifact.UuidCache;
import com.hp.systinet.repository.sdm.properties.Uuid;

import net.sf.ehcache.Cache;
import net.sf.ehcache.Element;

public class UuidCacheImpl implements UuidCache
{

    private Cache uuidInternalCache;

    /**
     * The local id key is read from the uuid entry, so it must be removed before the uuid entry
     * disappears.
     */
    public void removeItem(Uuid uuid) {
        Element e = uuidInternalCache.get(uuid);
        if (e != null) {
            uuidInternalCache.remove(((UuidCacheElement) e.getObjectValue()).getLocalId());
            uuidInternalCache.remove(uuid);
        }
    }

    @SuppressWarnings("unchecked")
    public Pair<Uuid, String> getUuidAndSdmName(Long localId) {
        Pair<Uuid, String> ret = null;
        Element e = uuidInternalCache.get(localId);
        if (e != null) {
            Uuid uuid = ((UuidCacheElement) e.getObjectValue()).getUuid();
            String sdmName = ((UuidCacheElement) e.getObjectValue()).getSdmName();
            ret = new Pair(uuid, sdmName);
        }
        return ret;
    }
    
    /**
     * A non-null localId argument wins and the cache is consulted only when it is null; the result
     * is null if both are absent.
     */
    public Long getLocalId(Uuid uuid, Long localId) {
        Long ret = null;
        if (localId == null) {
            Element e = uuidInternalCache.get(uuid);
            if (e != null) {
                ret = ((UuidCacheElement) e.getObjectValue()).getLocalId();
            }
        }
        if (ret == null) {
            ret = localId;
        }
        return ret;
    }

    /**
     * Same rule as getLocalId: a non-null argument is returned unchanged and the cache is read
     * only when it is null.
     */
    public String getSdmName(Uuid uuid, String sdmName) {
        String ret = null;
        if (sdmName == null) {
            Element e = uuidInternalCache.get(uuid);
            if (e != null) {
                ret = ((UuidCacheElement) e.getObjectValue()).getSdmName();
            }
        }

        if (ret == null) {
            ret = sdmName;
        }
        return ret;
    }

    /**
     * A null local id is ignored. A new uuid gets two separate element objects, while an existing
     * element is updated in place and re-put under both keys so its sdm name is kept.
     */
    public void putLocalId(Uuid uuid, Long localId) {
        if (localId != null) {
            Element e = uuidInternalCache.get(uuid);
            if (e == null) {
                uuidInternalCache.put(new Element(uuid, new UuidCacheElement(uuid, localId)));
                uuidInternalCache.put(new Element(localId, new UuidCacheElement(uuid, localId)));
            } else {
                UuidCacheElement uce = (UuidCacheElement) e.getObjectValue();
                uce.setLocalId(localId);
                uuidInternalCache.put(new Element(uuid, uce));
                uuidInternalCache.put(new Element(localId, uce));
            }
        }
    }

    /**
     * A new entry is stored only under the uuid key because no local id is known yet.
     */
    public void putSdmName(Uuid uuid, String sdmName) {
        if (sdmName != null) {
            Element e = uuidInternalCache.get(uuid);
            if (e == null) {
                uuidInternalCache.put(new Element(uuid, new UuidCacheElement(uuid, sdmName)));
            } else {
                UuidCacheElement uce = (UuidCacheElement) e.getObjectValue();
                uce.setSdmName(sdmName);
                uuidInternalCache.put(new Element(uuid, uce));
                // The updated element is re-put under its local id key as well, so
                // getUuidAndSdmName returns the new name.
                uuidInternalCache.put(new Element(uce.getLocalId(), uce));
            }
        }
    }

    public void setUuidInternalCache(Cache uuidInternalCache)
    {
        this.uuidInternalCache = uuidInternalCache;
    }
}
