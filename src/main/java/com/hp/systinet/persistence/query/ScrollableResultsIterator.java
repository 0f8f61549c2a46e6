package com.hp.systinet.persistence.query;

import java.util.NoSuchElementException;

import org.apache.commons.lang.Validate;
import org.hibernate.ScrollableResults;

/**
 * {@link ResultIterator} over Hibernate scrollable results; each row is turned into a result by a
 * {@link ResultTupleTransformer}.
 *
 * @param <T> result type
 */
public class ScrollableResultsIterator<T> implements ResultIterator<T> {

    private final ScrollableResults results;

    private final ResultTupleTransformer<T> transformer;

    /**
     * Whether the scroll stands on a row not yet returned; null when not checked since the last
     * {@link #next()}.
     */
    private Boolean rowAvailable;

    public ScrollableResultsIterator(ScrollableResults results, ResultTupleTransformer<T> transformer) {
        Validate.notNull(results);
        Validate.notNull(transformer);
        this.results = results;
        this.transformer = transformer;
    }

    public boolean hasNext() {
        if (rowAvailable == null) {
            rowAvailable = Boolean.valueOf(results.next());
        }
        return rowAvailable.booleanValue();
    }

    public T next() {
        if (!hasNext()) {
            throw new NoSuchElementException();
        }
        rowAvailable = null;
        return transformer.transformTuple(results.get());
    }

    public void remove() {
        throw new UnsupportedOperationException("results are read-only");
    }

    public void close() {
        results.close();
    }
}
