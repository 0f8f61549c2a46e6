/*
 * Keeps a random entity tag for each artifact uuid and each collection name in two tables, so a
 * caller can read the current tag or replace it with a fresh one. An update first rewrites
 * existing rows in one statement. Only when fewer rows change than ids were given does it insert
 * the missing ones with the same tag. Every public method joins or starts a read-write
 * transaction, and setDataSource must run before any query because it creates the template.
 */
package com.hp.systinet.platform.persistence.dao.basic.jdbc;

import com.hp.systinet.lang.Uuid;
import com.hp.systinet.platform.persistence.dao.basic.ETagDao;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import javax.sql.DataSource;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.lang.Validate;
import org.springframework.dao.DuplicateKeyException;
import org.springframework.dao.IncorrectResultSizeDataAccessException;
import org.springframework.jdbc.core.namedparam.MapSqlParameterSource;
import org.springframework.jdbc.core.simple.SimpleJdbcTemplate;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

@Transactional(readOnly = false, propagation = Propagation.REQUIRED)
public class ETagDaoJdbcImpl implements ETagDao {
    private static final String TABLE_NAME_COLLECTION_ETAG = "ry_collectionETag";
    private static final String TABLE_NAME_RESOURCE_ETAG = "ry_resourceETag";
    private static final String COLUMN_NAME_SDM_NAME = "sdmName";
    private static final String COLUMN_NAME_UUID = "uuid";
    private static final String COLUMN_NAME_ETAG = "eTag";
    private static final int ETAG_COLUMN_LENGTH = 15;
    private SimpleJdbcTemplate jdbcTemplate;

    /**
     * Shared by all callers, seeded from the clock and guarded by synchronized in getNextETag.
     */
    private Random random = new Random(System.currentTimeMillis());

    public void setDataSource(DataSource dataSource) {
        this.jdbcTemplate = new SimpleJdbcTemplate(dataSource);
    }

    public SimpleJdbcTemplate getJdbcTemplate() {
        return jdbcTemplate;
    }

    public String getArtifactETag(Uuid artifactUuid) {
        try {
            // queryForObject throws IncorrectResultSizeDataAccessException when the row count is
            // not exactly one; that becomes null, meaning no tag is stored yet.
            return getJdbcTemplate().queryForObject("SELECT " + COLUMN_NAME_ETAG +
                    " FROM " + TABLE_NAME_RESOURCE_ETAG + " WHERE " + COLUMN_NAME_UUID + " = ?", String.class,
                    new Object[]{artifactUuid.toString()});
        } catch (IncorrectResultSizeDataAccessException e) {
            return null;
        }
    }

    public String getCollectionETag(String collectionPath) {
        try {
            return getJdbcTemplate().queryForObject("SELECT " + COLUMN_NAME_ETAG +
                    " FROM " + TABLE_NAME_COLLECTION_ETAG + " WHERE " + COLUMN_NAME_SDM_NAME + " = ?", String.class, new Object[]{collectionPath});
        } catch (IncorrectResultSizeDataAccessException e) {
            return null;
        }
    }

    public String updateArtifactETag(Uuid artifactUuid) {
        // Works on a single id, so the update-then-insert path creates the row on first use.
        return updateETags(TABLE_NAME_RESOURCE_ETAG, COLUMN_NAME_UUID, Collections.singletonList(artifactUuid.toString()));
    }

    public void deleteArtifactETag(Uuid artifactUuid) {
        deleteETag(artifactUuid.toString(), TABLE_NAME_RESOURCE_ETAG, COLUMN_NAME_UUID);
    }

    public String updateCollectionETag(String sdmName) {
        return updateETags(TABLE_NAME_COLLECTION_ETAG, COLUMN_NAME_SDM_NAME, Collections.singletonList(sdmName));
    }

    public void deleteCollectionETag(String sdmName) {
        deleteETag(sdmName, TABLE_NAME_COLLECTION_ETAG, COLUMN_NAME_SDM_NAME);
    }

    public String updateArtifactETags(Set<Uuid> uuids) {
        Validate.notEmpty(uuids);
        // A capacity of about size / 0.75 lets the set hold every id without rehashing at the
        // default load factor.
        Set<String> strSet = new HashSet<String>((int) (uuids.size() * 1.33));
        for (Uuid uuid : uuids) {
            strSet.add(uuid.toString());
        }
        return updateETags(TABLE_NAME_RESOURCE_ETAG, COLUMN_NAME_UUID, strSet);
    }

    /**
     * The caller's set is left as it is; insertMissingETag removes existing ids from its own copy.
     */
    public String updateCollectionETags(Set<String> paths) {
        Validate.notEmpty(paths);
        return updateETags(TABLE_NAME_COLLECTION_ETAG, COLUMN_NAME_SDM_NAME, paths);
    }

    private String updateETags(String tableName, String pkColumnName, Collection<String> ids) {
        String eTag = getNextETag();
        MapSqlParameterSource args = new MapSqlParameterSource();
        args.addValue("etag", eTag);
        args.addValue("ids", ids);
        // Every id gets the same new tag, and that tag is also the return value.
        int updated = getJdbcTemplate().update("UPDATE " + tableName + " SET " + COLUMN_NAME_ETAG + " = :etag " +
                "WHERE " + pkColumnName + " IN (:ids)", args);
        // Ids are distinct here (a singleton list or a set), so a lower count means some rows are
        // missing; with three ids and two rows updated, the one absent id is inserted.
        if (updated != ids.size()) {
            insertMissingETag(eTag, tableName, pkColumnName, ids);
        }

        return eTag;
    }

    /**
     * Removes the ids that exist from a copy of ids, leaving only the missing ones. Each missing
     * one is then inserted.
     */
    private void insertMissingETag(String eTag, String tableName, String pkName, Collection<String> ids) {
        // Copying also avoids removing from an immutable singleton list.
        ids = new HashSet<String>(ids);
        MapSqlParameterSource args = new MapSqlParameterSource();
        args.addValue("ids", ids);
        List<Map<String, Object>> idList = getJdbcTemplate().queryForList("SELECT " + pkName + " FROM " + tableName +
                " WHERE " + pkName + " IN (:ids)", args);
        for (Map<String, Object> rowEntry : idList) {
            String id = (String) rowEntry.get(pkName);
            ids.remove(id);
        }

        for (String id : ids) {
            try {
                getJdbcTemplate().update("INSERT INTO " + tableName + "(" + pkName + ", " + COLUMN_NAME_ETAG +
                        ") VALUES (?, ?)", new Object[]{id, eTag});
            } catch (DuplicateKeyException e) {
                // there may be a chance that somebody else created the record between reading missing ids
                // and we grand a chance to update etag, so let try update
                int updated = getJdbcTemplate().update("UPDATE " + tableName + " SET " + COLUMN_NAME_ETAG + " = ?" +
                        " WHERE " + pkName + " = ?", new Object[]{eTag, id});
                // If the row still cannot be updated after the duplicate-key failure, the insert
                // error stands and is rethrown.
                if (updated == 0) {
                    throw e;
                }
            }
        }

    }

    private void deleteETag(String givenStrKey, String tableName, String pkColumnName) {
        // Deleting an id that has no row affects nothing and raises no error.
        getJdbcTemplate().update("DELETE FROM " + tableName + " WHERE " + pkColumnName + " =?",
                new Object[]{givenStrKey});
    }

    private String getNextETag() {
        StringBuffer eTag = new StringBuffer(ETAG_COLUMN_LENGTH);
        byte[] randomBytes = new byte[ETAG_COLUMN_LENGTH];

        // random is not thread safe
        synchronized (random) {
            random.nextBytes(randomBytes);
        }

        // Fifteen bytes encode to exactly twenty Base64 characters with no padding; only the first
        // fifteen are kept to fit the column, so a tag holds only Base64 alphabet characters.
        byte[] randomChars = Base64.encodeBase64(randomBytes);
        for (int i = 0; i < ETAG_COLUMN_LENGTH; i++) {
            eTag.append((char) randomChars[i]);
        }

        return eTag.toString();
    }

}
