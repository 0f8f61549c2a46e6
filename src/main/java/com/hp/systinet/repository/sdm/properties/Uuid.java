package com.hp.systinet.repository.sdm.properties;

import java.util.UUID;

/**
 * Identifier of an artifact. Its text is what the database stores in the <code>uuid</code>
 * columns; it is equal to any uuid of the same text.
 */
public final class Uuid extends com.hp.systinet.lang.Uuid {

    private static final long serialVersionUID = 1L;

    public Uuid(String value) {
        super(value);
    }

    /**
     * A new random identifier.
     */
    public static Uuid generate() {
        return new Uuid(UUID.randomUUID().toString());
    }
}
