package com.hp.systinet.platform.persistence.query;

import com.hp.systinet.persistence.query.QueryFactory;

import org.hibernate.Query;

/**
 * Builder that builds Hibernate {@link org.hibernate.Query} object.
 */
public interface QueryBuilder {
	/**
	 * Builds Hibernate query.
	 * @param queryFactory query factory
	 * @return Hibernate query object
	 */
	Query buildQuery(QueryFactory queryFactory);
}
