package com.hp.systinet.repository.sdm.properties;

import java.io.Serializable;
import java.util.UUID;

import org.apache.commons.lang.Validate;

/**
 * Identifier of an artifact: an immutable string value. Its text is what the database stores in
 * the <code>uuid</code> columns.
 */
public final class Uuid implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String value;

    public Uuid(String value) {
        Validate.notEmpty(value);
        this.value = value;
    }

    /**
     * A new random identifier.
     */
    public static Uuid generate() {
        return new Uuid(UUID.randomUUID().toString());
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Uuid && value.equals(((Uuid) o).value);
    }

    @Override
    public int hashCode() {
        return value.hashCode();
    }

    @Override
    public String toString() {
        return value;
    }
}
