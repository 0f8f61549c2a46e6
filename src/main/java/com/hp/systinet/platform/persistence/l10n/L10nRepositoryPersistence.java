package com.hp.systinet.platform.persistence.l10n;

import java.util.Locale;
import java.util.ResourceBundle;

import org.hp.systinet.localization.L10n;

public class L10nRepositoryPersistence extends L10n {

	private static final long serialVersionUID = 1L;

	/**
	 * The bundle name is derived from this class's package, so the message files must sit beside
	 * it, e.g. "com.hp.systinet.platform.persistence.l10n.RepositoryPersistenceMessages".
	 */
	private static final String BUNDLE_NAME = L10nRepositoryPersistence.class.getPackage().getName() + ".RepositoryPersistenceMessages";

	public L10nRepositoryPersistence(String key) {
		super(key);
	}

	public L10nRepositoryPersistence(String key, Object[] arguments) {
		super(key, arguments);
	}

	/**
	 * @param key message key
	 * @param arguments message arguments
	 * @return instance of L10n class with the given key and arguments
	 */
	public static L10nRepositoryPersistence getMessage(String key, Object... arguments) {
		return new L10nRepositoryPersistence(key, arguments);
	}

	@Override
	protected ResourceBundle getBundle(Locale loc) {
		// Standard ResourceBundle locale fallback applies. MissingResourceException is thrown if
		// no bundle is found.
		return ResourceBundle.getBundle(BUNDLE_NAME, loc);
	}

}
