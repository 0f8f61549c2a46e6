/*
 * Checked exception for failed low-level database operations, built from either a text message or
 * a wrapped cause.
 */
package com.systinet.utils.rdbms;

/**
 * Failure of a low-level database operation.
 */
public class RdbmsCoreException extends Exception {

    private static final long serialVersionUID = 1L;

    public RdbmsCoreException(String message) {
        super(message);
    }

    public RdbmsCoreException(Throwable cause) {
        super(cause);
    }
}
