package com.hp.systinet.persistence.spring.dao.hibernate;

import com.hp.systinet.persistence.dao.selection.Pagination;

import java.sql.SQLException;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.Validate;
import org.hibernate.HibernateException;
import org.hibernate.Query;
import org.hibernate.Session;
import org.hibernate.criterion.DetachedCriteria;
import org.hibernate.impl.SessionFactoryImpl;
import org.hibernate.transform.ResultTransformer;
import org.springframework.orm.hibernate3.HibernateCallback;
import org.springframework.orm.hibernate3.support.HibernateDaoSupport;

/**
 * Base of the Hibernate DAOs: query helpers on top of Spring's {@link HibernateDaoSupport}.
 */
public abstract class BasicHibernateDao extends HibernateDaoSupport {

    /**
     * @param entityName Hibernate entity name
     * @return criteria over the entity
     */
    public DetachedCriteria createDetachedCriteria(String entityName) {
        Validate.notEmpty(entityName);
        return DetachedCriteria.forEntityName(entityName);
    }

    /**
     * Escapes a value for a string literal written into HQL or SQL text: embedded single quotes
     * are doubled, nothing else changes.
     *
     * @param value value, not null
     * @param enclose true for the complete literal (the escaped value in single quotes), false
     *        for the escaped value alone, to be placed inside a literal
     */
    protected String quote(String value, boolean enclose) {
        Validate.notNull(value);
        String escaped = StringUtils.replace(value, "'", "''");
        return enclose ? "'" + escaped + "'" : escaped;
    }

    /**
     * Runs an HQL query with named parameters.
     *
     * @return the first row, or null when there is none
     */
    public Object queryForObject(final String hql, final String[] paramNames, final Object[] values) {
        Validate.notEmpty(hql);
        return getHibernateTemplate().execute(new HibernateCallback<Object>() {
            public Object doInHibernate(Session session) throws HibernateException, SQLException {
                return firstRow(session.createQuery(hql), paramNames, values);
            }
        });
    }

    /**
     * Runs a named query with named parameters.
     *
     * @return the first row, or null when there is none
     */
    public Object namedQueryForObject(final String queryName, final String[] paramNames, final Object[] values) {
        Validate.notEmpty(queryName);
        return getHibernateTemplate().execute(new HibernateCallback<Object>() {
            public Object doInHibernate(Session session) throws HibernateException, SQLException {
                return firstRow(session.getNamedQuery(queryName), paramNames, values);
            }
        });
    }

    private static Object firstRow(Query query, String[] paramNames, Object[] values) {
        Validate.isTrue(paramNames.length == values.length, "each parameter needs one value");
        for (int i = 0; i < paramNames.length; i++) {
            query.setParameter(paramNames[i], values[i]);
        }
        List<?> rows = query.setMaxResults(1).list();
        return rows.isEmpty() ? null : rows.get(0);
    }

    /**
     * Lists the query's results, limited to the page when one is given.
     *
     * @param query query with its parameters set
     * @param paging page to return, or null for all results
     * @param resultTransformer transformer of the rows, or null to keep the query's own
     * @return the results
     */
    protected List<?> paginationForQuery(Query query, Pagination paging, ResultTransformer resultTransformer) {
        Validate.notNull(query);
        if (paging != null) {
            query.setFirstResult(paging.getFirstResult());
            query.setMaxResults(paging.getPageSize());
        }
        if (resultTransformer != null) {
            query.setResultTransformer(resultTransformer);
        }
        return query.list();
    }

    /**
     * The session factory implementation, reached through a session because the injected factory
     * may be Spring's transaction-aware proxy.
     */
    public SessionFactoryImpl getSessionFactoryImpl() {
        return getHibernateTemplate().execute(new HibernateCallback<SessionFactoryImpl>() {
            public SessionFactoryImpl doInHibernate(Session session) {
                return (SessionFactoryImpl) session.getSessionFactory();
            }
        });
    }
}
