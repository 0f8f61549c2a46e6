package com.hp.systinet.repository.exceptions;

import org.hp.systinet.localization.L10n;
import org.hp.systinet.localization.LocalizedRuntimeException;

/**
 * Failure of a repository operation, described either by a localized message or by its cause.
 */
public class RepositoryException extends LocalizedRuntimeException {

    private static final long serialVersionUID = 1L;

    public RepositoryException(L10n message) {
        super(message);
    }

    /**
     * @param cause the failure; it also gives the message
     */
    public RepositoryException(Throwable cause) {
        super((L10n) null, cause);
    }
}
