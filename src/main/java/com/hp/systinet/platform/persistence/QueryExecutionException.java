/*
 * Localized runtime exception with an optional cause, declared by the DbQueryExecutor query
 * methods for failures while a query runs.
 */
package com.hp.systinet.platform.persistence;

import org.hp.systinet.localization.L10n;
import org.hp.systinet.localization.LocalizedRuntimeException;

public class QueryExecutionException extends LocalizedRuntimeException {
	
	private static final long serialVersionUID = 1L;
	
	// =================================== INSTANCE =========================================
	
	public QueryExecutionException(L10n message) {
		super(message);
	}
	
	public QueryExecutionException(L10n message, Throwable cause) {
		super(message, cause);
	}
	
}
