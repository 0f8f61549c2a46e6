package com.hp.systinet.persistence;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.Validate;

/**
 * Standard SQL quoting: the value is enclosed in single quotes and each embedded single quote is
 * doubled, e.g. {@code O'Hara} becomes {@code 'O''Hara'}.
 */
public class DefaultQuoter implements Quoter {

    public String quote(String value) {
        Validate.notNull(value);
        return "'" + StringUtils.replace(value, "'", "''") + "'";
    }
}
