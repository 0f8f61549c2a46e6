/*
 * Tests DbQueryExecutor against rows of the ry_resourceETag table. Before each test, q1 and q2 get
 * one shared tag from a bulk update, and q3 is tagged separately. The nested ETagQuery builder
 * selects uuid and tag for chosen uuids in one of three select forms. Each test runs that query
 * through a different executor entry point: lists mapped to a bean, alias maps or raw tuples;
 * single results that must be null on no row and throw on two rows; a tuple-transforming iterator;
 * and a query against a missing table.
 */
package com.hp.systinet.platform.persistence.impl;

import static org.junit.Assert.*;

import com.hp.systinet.lang.Uuid;
import com.hp.systinet.persistence.query.LogicalOperatorEnum;
import com.hp.systinet.persistence.query.QueryFactory;
import com.hp.systinet.persistence.query.QueryScalarHelper;
import com.hp.systinet.persistence.query.ResultIterator;
import com.hp.systinet.persistence.query.ResultTupleTransformer;
import com.hp.systinet.platform.persistence.DbQueryExecutor;
import com.hp.systinet.platform.persistence.PersistenceTestBase;
import com.hp.systinet.platform.persistence.QueryExecutionException;
import com.hp.systinet.platform.persistence.TooManyRowsException;
import com.hp.systinet.platform.persistence.dao.basic.ETagDao;
import com.hp.systinet.platform.persistence.query.AbstractQueryBuilder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

import org.hibernate.Query;
import org.hibernate.transform.Transformers;
import org.junit.Before;
import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;

public class DbQueryExecutorImplTest extends PersistenceTestBase {

    @Autowired
    private DbQueryExecutor executor;

    @Autowired
    private ETagDao eTagDao;

    /**
     * Tag returned by the bulk update for q1 and q2, against which the selected eTags are
     * compared.
     */
    private String tag;

    /** Bean filled by alias. */
    public static class Row {
        String uuid;
        String eTag;
    }

    /** A caller's builder: uuid and tag of the given uuids, in select form 0, 1 or 2. */
    private static class ETagQuery extends AbstractQueryBuilder {
        /**
         * Passed in so that the broken-query test can point the builder at a table that does not
         * exist.
         */
        private final String table;
        private final int form;
        /**
         * May be empty, as in the missing-table test, and each entry gets its own :u parameter.
         */
        private final String[] uuids;

        ETagQuery(String table, int form, String... uuids) {
            this.table = table;
            this.form = form;
            this.uuids = uuids;
        }

        public Query buildQuery(QueryFactory factory) {
            StringBuilder sql = new StringBuilder();
            QueryScalarHelper scalars = new QueryScalarHelper();
            // Form 0 selects the columns plainly, form 1 goes through the alias helper, and any
            // other value renames eTag to tag, which is why the map test reads the key tag.
            if (form == 0) {
                addSelectClause(sql, scalars, "e.uuid", "e.eTag");
            } else if (form == 1) {
                addSelectClauseWithAlias(sql, scalars, "e", "uuid", "eTag");
            } else {
                addSelectClauseWithAlias(sql, scalars, "e", Collections.singletonMap("eTag", "tag"), "uuid", "eTag");
            }
            sql.append("FROM ").append(table).append(" e");
            // One equality per uuid: for q1 and q2 this gives e.uuid = :u0 and e.uuid = :u1, which
            // are ORed together.
            List<String> byUuid = new ArrayList<String>();
            for (int i = 0; i < uuids.length; i++) {
                byUuid.add("e.uuid = :u" + i);
            }
            StringBuilder nested = new StringBuilder();
            addNestedWhereConditions(nested, byUuid, LogicalOperatorEnum.OR);
            // The OR group is built in its own buffer first, so it enters the WHERE clause as a
            // single condition ANDed with the not-null check.
            addWhereClause(sql, Arrays.asList(nested.toString(), "e.eTag IS NOT NULL"), LogicalOperatorEnum.AND);
            Query query = factory.createSQLQuery(sql.toString(), scalars);
            // The names must match the :u placeholders built above, with the same indexes.
            for (int i = 0; i < uuids.length; i++) {
                query.setParameter("u" + i, uuids[i]);
            }
            return query;
        }
    }

    @Before
    public void tagRows() {
        // Both uuids are updated in one call and share the returned tag, while q3 is tagged in a
        // separate call.
        tag = eTagDao.updateArtifactETags(new HashSet<Uuid>(Arrays.asList(new Uuid("q1"), new Uuid("q2"))));
        eTagDao.updateArtifactETag(new Uuid("q3"));
    }

    private ETagQuery query(int form, String... uuids) {
        return new ETagQuery("ry_resourceETag", form, uuids);
    }

    @Test
    public void runsMultiResultForms() {
        // Form 1 mapped to Row. Row order is not fixed, so the uuids are compared as sorted sets.
        List<Row> rows = executor.executeMultiResultQuery(query(1, "q1", "q2"), Row.class);
        assertEquals(2, rows.size());
        assertEquals(tag, rows.get(0).eTag);
        assertEquals(new TreeSet<String>(Arrays.asList("q1", "q2")),
                new TreeSet<String>(Arrays.asList(rows.get(0).uuid, rows.get(1).uuid)));

        // Form 2 with the alias-map transformer, where the eTag value sits under the key tag
        // because of the rename.
        List<Map<String, Object>> maps = executor.executeMultiResultQuery(query(2, "q2"), Transformers.ALIAS_TO_ENTITY_MAP);
        assertEquals(tag, maps.get(0).get("tag"));
        assertEquals("q2", maps.get(0).get("uuid"));

        // With no transformer, each row comes back as an Object array holding the two selected
        // columns.
        List<Object> tuples = executor.executeMultiResultQuery(query(0, "q1", "q3"));
        assertEquals(2, tuples.size());
        assertEquals(2, ((Object[]) tuples.get(0)).length);
    }

    @Test
    public void runsSingleResultForms() {
        // One matching row maps to Row, and no matching row gives null rather than an exception.
        assertEquals(tag, executor.executeSingleResultQuery(query(0, "q1"), Row.class).eTag);
        assertNull(executor.executeSingleResultQuery(query(0, "none"), Row.class));
        // Untransformed, a single result is a tuple whose first element is the uuid.
        assertEquals("q1", ((Object[]) executor.executeSingleResultQuery(query(1, "q1")))[0]);
        assertNull(executor.executeSingleResultQuery(query(1, "none")));
        // Two matching rows must raise TooManyRowsException, both with and without a result class.
        try {
            executor.executeSingleResultQuery(query(0, "q1", "q2"), Row.class);
            fail();
        } catch (TooManyRowsException expected) {
        }
        try {
            executor.executeSingleResultQuery(query(0, "q1", "q2"));
            fail();
        } catch (TooManyRowsException expected) {
        }
    }

    @Test
    public void iteratesRowsThroughTupleTransformer() {
        ResultIterator<String> it = executor.iterateMultiResultQuery(query(0, "q1", "q2"),
                new ResultTupleTransformer<String>() {
                    public String transformTuple(Object[] tuple) {
                        // Joins uuid and tag, for example q1=<tag>.
                        return tuple[0] + "=" + tuple[1];
                    }
                });
        List<String> found = new ArrayList<String>();
        // hasNext twice: asking again must not skip a row
        while (it.hasNext() && it.hasNext()) {
            found.add(it.next());
        }
        it.close();
        // Sorted because the query fixes no row order.
        Collections.sort(found);
        assertEquals(Arrays.asList("q1=" + tag, "q2=" + tag), found);
    }

    @Test
    public void brokenQueryGivesLocalizedQueryExecutionException() {
        try {
            // No uuids and a missing table. The failure must surface as QueryExecutionException
            // with this fixed message.
            executor.executeMultiResultQuery(new ETagQuery("ry_noSuchTable", 0));
            fail();
        } catch (QueryExecutionException e) {
            assertEquals("The query could not be executed.", e.getMessage());
        }
    }
}
