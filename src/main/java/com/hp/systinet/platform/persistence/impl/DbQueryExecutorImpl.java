/*
 * Runs caller-described queries against the Hibernate session bound to the current transaction,
 * returning one row, a list, or a scrolling iterator. Each public method checks its arguments and
 * gets a Query from buildQuery, which wraps the current session in a new QueryFactory and lets the
 * builder construct the query. It may then install a result transformer before handing off to a
 * private static helper. The helpers rethrow Hibernate failures as QueryExecutionException, and
 * more than one row for a single-result query as TooManyRowsException, each with a localized
 * message. Every path reads sessionFactory, so it must be injected before any query runs.
 */
package com.hp.systinet.platform.persistence.impl;

import com.hp.systinet.persistence.query.AliasToBeanResultTransformer;
import com.hp.systinet.persistence.query.QueryFactory;
import com.hp.systinet.persistence.query.ResultIterator;
import com.hp.systinet.persistence.query.ResultTupleTransformer;
import com.hp.systinet.persistence.query.ScrollableResultsIterator;
import com.hp.systinet.platform.persistence.DbQueryExecutor;
import com.hp.systinet.platform.persistence.QueryExecutionException;
import com.hp.systinet.platform.persistence.TooManyRowsException;
import com.hp.systinet.platform.persistence.l10n.L10nRepositoryPersistence;
import com.hp.systinet.platform.persistence.query.QueryBuilder;

import java.util.List;

import org.apache.commons.lang.Validate;
import org.hibernate.HibernateException;
import org.hibernate.NonUniqueResultException;
import org.hibernate.Query;
import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.hibernate.transform.ResultTransformer;
import org.springframework.transaction.annotation.Transactional;

/**
 * Default implementation of {@link DbQueryExecutor}.
 */
@Transactional
public class DbQueryExecutorImpl implements DbQueryExecutor {

	private SessionFactory sessionFactory;
	
	/**
	 * Injection point for the factory whose current session every query is built on.
	 */
	public void setSessionFactory(SessionFactory sessionFactory) {
		this.sessionFactory = sessionFactory;
	}

	/**
	 * Read-only transaction, so the current session exists for the duration of the call.
	 */
	@Transactional(readOnly=true)
	public <R> R executeSingleResultQuery(QueryBuilder queryBuilder, Class<R> resultClass) throws QueryExecutionException {
		Validate.notNull(queryBuilder);
		Validate.notNull(resultClass);
		Query query = buildQuery(queryBuilder);
		// Each row is shaped into a resultClass instance before the cast below; when no row
		// matches, the null result passes through cast unchanged.
		query.setResultTransformer(new AliasToBeanResultTransformer(resultClass));
		return resultClass.cast(doExecuteSingleResultQuery(query));
	}

	@Transactional(readOnly=true)
	public Object executeSingleResultQuery(QueryBuilder queryBuilder) throws TooManyRowsException {
		Validate.notNull(queryBuilder);
		Query query = buildQuery(queryBuilder);
		return doExecuteSingleResultQuery(query);
	}

	/**
	 * Each element of the returned list is produced by the AliasToBeanResultTransformer for
	 * resultClass.
	 */
	@Transactional(readOnly=true)
	public <R> List<R> executeMultiResultQuery(QueryBuilder queryBuilder, Class<R> resultClass) throws QueryExecutionException {
		Validate.notNull(queryBuilder);
		Validate.notNull(resultClass);
		Query query = buildQuery(queryBuilder);
		query.setResultTransformer(new AliasToBeanResultTransformer(resultClass));
		return doExecuteMultiResultQuery(query);
	}
	
	/**
	 * The caller's transformer decides the element type; R is unchecked, so a mismatch surfaces
	 * only when elements are read.
	 */
	@Transactional(readOnly=true)
	public <R> List<R> executeMultiResultQuery(QueryBuilder queryBuilder, ResultTransformer resultTransformer) throws QueryExecutionException {
		Validate.notNull(queryBuilder);
		Validate.notNull(resultTransformer);
		Query query = buildQuery(queryBuilder);
		query.setResultTransformer(resultTransformer);
		return doExecuteMultiResultQuery(query);
	}
	
	/**
	 * The tuple transformer is handed to the iterator, which applies it per row.
	 */
	@Transactional(readOnly=true)
	public <R> ResultIterator<R> iterateMultiResultQuery(QueryBuilder queryBuilder, ResultTupleTransformer<R> scrollableResultSetTransformer) throws QueryExecutionException {
		Validate.notNull(queryBuilder);
		Validate.notNull(scrollableResultSetTransformer);
		Query query = buildQuery(queryBuilder);
		return iterateMultiResultQuery(query, scrollableResultSetTransformer);
	}

	/**
	 * No argument check here, so a null builder fails with NullPointerException inside buildQuery;
	 * rows come back untransformed.
	 */
	@Transactional(readOnly=true)
	public List<Object> executeMultiResultQuery(QueryBuilder queryBuilder) throws QueryExecutionException {
		Query query = buildQuery(queryBuilder);
		return doExecuteMultiResultQuery(query);
	}

	private static Object doExecuteSingleResultQuery(Query query) {
		// NonUniqueResultException is a subclass of HibernateException, so it must be caught first
		// or it would be reported as a generic execution failure.
		try {
			// Returns null for zero rows and throws NonUniqueResultException for two or more.
			return query.uniqueResult();
		} catch (NonUniqueResultException e) {
			throw new TooManyRowsException(L10nRepositoryPersistence.getMessage("too_many_rows"), e);
		} catch (HibernateException e) {
			throw new QueryExecutionException(L10nRepositoryPersistence.getMessage("query_execution_exception"), e);
		}
	}
	
	private static <R> List<R> doExecuteMultiResultQuery(Query query) {
		try {
			// The raw list is returned as List<R> unchecked; its elements are whatever the
			// installed transformer produced.
			return query.list();
		} catch (HibernateException e) {
			throw new QueryExecutionException(L10nRepositoryPersistence.getMessage("query_execution_exception"), e);
		}
	}
	

	private static <R> ResultIterator<R> iterateMultiResultQuery(Query query, ResultTupleTransformer<R> resultTupleTransformer) {
		try {
			// query.scroll() opens a database cursor that the returned iterator reads from as it
			// advances, instead of loading every row at once.
			return new ScrollableResultsIterator<R>(query.scroll(), resultTupleTransformer);
		} catch (HibernateException e) {
			throw new QueryExecutionException(L10nRepositoryPersistence.getMessage("query_execution_exception"), e);
		}
	}

	private Query buildQuery(QueryBuilder queryBuilder) {
		// A new factory is created for each query, so nothing is shared between calls except the
		// session.
		QueryFactory queryFactory = createQueryFactory();
		return queryBuilder.buildQuery(queryFactory);
	}

	private QueryFactory createQueryFactory() {
		return new QueryFactory(getSession());
	}
	
	private Session getSession(){
		// getCurrentSession returns the session bound to the current context, so queries join the
		// surrounding transaction.
		return sessionFactory.getCurrentSession(); 
	}

}
