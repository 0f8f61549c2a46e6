package org.hp.systinet.localization;

import java.io.Serializable;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import org.apache.commons.lang.Validate;

/**
 * Localizable message: a key into a resource bundle plus the arguments of its
 * {@link MessageFormat} pattern. Subclasses tell which bundle holds the keys. The text is built
 * only when asked for, so an instance can be thrown, logged or serialized before a locale is known.
 */
public abstract class L10n implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String key;
    private final List<Object> arguments = new ArrayList<Object>();

    /**
     * @param key message key, not null
     */
    protected L10n(String key) {
        Validate.notNull(key, "key must not be null");
        this.key = key;
    }

    /**
     * @param key message key, not null
     * @param arguments arguments for the placeholders {0}, {1}, ... in order; null means none
     */
    protected L10n(String key, Object[] arguments) {
        this(key);
        if (arguments != null) {
            this.arguments.addAll(Arrays.asList(arguments));
        }
    }

    /**
     * Appends the argument for the next placeholder.
     *
     * @param argument the argument, may be null
     * @return this message, for chaining
     */
    public L10n arg(Object argument) {
        arguments.add(argument);
        return this;
    }

    /**
     * @param locale the wanted locale
     * @return the bundle holding the message patterns for the locale
     * @throws MissingResourceException if there is no such bundle
     */
    protected abstract ResourceBundle getBundle(Locale locale);

    public String getKey() {
        return key;
    }

    /**
     * @return a copy of the arguments, in placeholder order
     */
    public Object[] getArguments() {
        return arguments.toArray();
    }

    /**
     * @return the message in the default locale
     * @see #getMessage(Locale)
     */
    public String getMessage() {
        return getMessage(Locale.getDefault());
    }

    /**
     * Formats the bundle's pattern for the key with the arguments. When the bundle or the key is
     * missing, the result is the key followed by the arguments, if any.
     *
     * @param locale the wanted locale, not null
     * @return the formatted message
     */
    public String getMessage(Locale locale) {
        Validate.notNull(locale, "locale must not be null");
        String pattern;
        try {
            pattern = getBundle(locale).getString(key);
        } catch (MissingResourceException e) {
            return arguments.isEmpty() ? key : key + " " + arguments;
        }
        return new MessageFormat(pattern, locale).format(getArguments());
    }

    /**
     * @return the message in the default locale, so that loggers print the text
     */
    @Override
    public String toString() {
        return getMessage();
    }
}
