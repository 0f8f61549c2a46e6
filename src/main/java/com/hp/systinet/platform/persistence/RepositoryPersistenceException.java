/*
 * Localized runtime exception for failed persistence operations, which can be built with no
 * message, a cause only, a message only, or both.
 */
package com.hp.systinet.platform.persistence;

import org.hp.systinet.localization.L10n;
import org.hp.systinet.localization.LocalizedRuntimeException;

/**
 * Exception representing wrong persistence operation.
 */
public class RepositoryPersistenceException extends LocalizedRuntimeException {
	
	private static final long serialVersionUID = 1L;
	
	public RepositoryPersistenceException() {
		super();
	}
	
	/**
	 * Only attaches the cause; the implicit no-argument superclass constructor runs first, so the
	 * exception carries no L10n message.
	 */
	public RepositoryPersistenceException(Exception e) {
		initCause(e);
	}
	
	public RepositoryPersistenceException(L10n message) {
		super(message);
	}
	
	public RepositoryPersistenceException(L10n message, Exception e) {
		super(message, e);
	}
}
