package com.hp.systinet.persistence.query;

import java.util.Iterator;

/**
 * Iterator over query results held open in the database. It must be closed when no longer used.
 *
 * @param <T> result type
 */
public interface ResultIterator<T> extends Iterator<T> {

    /**
     * Releases the underlying database resources.
     */
    void close();
}
