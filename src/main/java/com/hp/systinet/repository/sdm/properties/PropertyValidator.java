package com.hp.systinet.repository.sdm.properties;

/**
 * Implemented by composed values whose text parts are read back as empty strings, never null.
 */
public interface PropertyValidator {

    /**
     * Replaces every null text part of this value by an empty string.
     */
    void nullToEmptyString();
}
