package com.hp.systinet.persistence.query;

/**
 * Turns one result row into a result object.
 *
 * @param <T> result type
 */
public interface ResultTupleTransformer<T> {

    /**
     * @param tuple the row's column values in select-list order
     * @return the result made of the row
     */
    T transformTuple(Object[] tuple);
}
