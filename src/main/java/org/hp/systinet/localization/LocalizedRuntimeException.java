package org.hp.systinet.localization;

/**
 * Unchecked exception whose message is an {@link L10n}. The text is produced in the default
 * locale when {@link #getMessage()} is called.
 */
public class LocalizedRuntimeException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    private final L10n l10n;

    /**
     * Creates an exception with no localized message.
     */
    public LocalizedRuntimeException() {
        this.l10n = null;
    }

    /**
     * @param l10n the message, may be null
     */
    public LocalizedRuntimeException(L10n l10n) {
        this.l10n = l10n;
    }

    /**
     * @param l10n the message, may be null
     * @param cause the cause
     */
    public LocalizedRuntimeException(L10n l10n, Throwable cause) {
        super(cause);
        this.l10n = l10n;
    }

    /**
     * @return the localized message, or null if there is none
     */
    public L10n getL10n() {
        return l10n;
    }

    /**
     * @return the localized text, or the plain message (null or the cause's description) when no
     *         localized message was given
     */
    @Override
    public String getMessage() {
        return l10n != null ? l10n.getMessage() : super.getMessage();
    }
}
