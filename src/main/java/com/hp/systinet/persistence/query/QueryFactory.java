package com.hp.systinet.persistence.query;

import org.apache.commons.lang.Validate;
import org.hibernate.Query;
import org.hibernate.SQLQuery;
import org.hibernate.Session;

/**
 * Creates the queries of a {@link com.hp.systinet.platform.persistence.query.QueryBuilder} on the
 * session the query will run in.
 */
public class QueryFactory {

    private final Session session;

    public QueryFactory(Session session) {
        Validate.notNull(session);
        this.session = session;
    }

    /**
     * @param hql HQL query text
     */
    public Query createQuery(String hql) {
        Validate.notEmpty(hql);
        return session.createQuery(hql);
    }

    /**
     * @param sql SQL query text
     * @param scalarHelper helper filled while the select clause was built; its columns become the
     *        query's scalars. May be null, then Hibernate reads all columns of the result.
     */
    public SQLQuery createSQLQuery(String sql, QueryScalarHelper scalarHelper) {
        Validate.notEmpty(sql);
        SQLQuery query = session.createSQLQuery(sql);
        if (scalarHelper != null) {
            scalarHelper.registerScalars(query);
        }
        return query;
    }
}
