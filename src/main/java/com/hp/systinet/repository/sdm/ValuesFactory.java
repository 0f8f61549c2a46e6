package com.hp.systinet.repository.sdm;

/**
 * Factory of property values that artifacts carry along; this layer only hands it on.
 */
public class ValuesFactory {
}
