/*
 * Declares the ways a QueryBuilder is run and its rows returned: a single value, typed by class or
 * untyped; a list typed by class, shaped by a Hibernate ResultTransformer, or untyped; or a
 * ResultIterator whose tuples pass through a ResultTupleTransformer. The untyped single-value
 * variant declares TooManyRowsException, and the others declare QueryExecutionException.
 */
package com.hp.systinet.platform.persistence;

import com.hp.systinet.persistence.query.ResultIterator;
import com.hp.systinet.persistence.query.ResultTupleTransformer;
import com.hp.systinet.platform.persistence.query.QueryBuilder;

import java.util.List;

import org.hibernate.transform.ResultTransformer;

public interface DbQueryExecutor {

  <R> R executeSingleResultQuery(QueryBuilder builderHelper, Class<R> resultClass)
      throws QueryExecutionException;

  Object executeSingleResultQuery(QueryBuilder builderHelper)
      throws TooManyRowsException;
  
  <R> List<R> executeMultiResultQuery(QueryBuilder builderHelper, Class<R> resultClass)
      throws QueryExecutionException;

  <R> List<R> executeMultiResultQuery(QueryBuilder builderHelper, ResultTransformer transformer)
      throws QueryExecutionException;

  
  <R> ResultIterator<R> iterateMultiResultQuery(QueryBuilder builderHelper, ResultTupleTransformer<R> transformer)
      throws QueryExecutionException;

  List<Object> executeMultiResultQuery(QueryBuilder builderHelper)
      throws QueryExecutionException;

}
