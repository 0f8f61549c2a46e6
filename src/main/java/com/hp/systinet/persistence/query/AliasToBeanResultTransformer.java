package com.hp.systinet.persistence.query;

/**
 * Turns each result row into a new instance of the result class, setting the bean property named
 * by each column alias. Hibernate's transformer, typed by its result class.
 *
 * @param <R> result class
 */
public class AliasToBeanResultTransformer<R> extends org.hibernate.transform.AliasToBeanResultTransformer {

    private static final long serialVersionUID = 1L;

    public AliasToBeanResultTransformer(Class<R> resultClass) {
        super(resultClass);
    }
}
