package com.hp.systinet.persistence;

/**
 * Turns a value into a string literal that can be written into HQL or SQL text.
 */
public interface Quoter {
    /**
     * @param value value to quote, not null
     * @return complete literal, quotes included, whose value is exactly the given value
     */
    String quote(String value);
}
