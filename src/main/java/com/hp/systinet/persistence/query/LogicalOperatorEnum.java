package com.hp.systinet.persistence.query;

/**
 * Logical operator joining where conditions. The constant's name is the SQL keyword.
 */
public enum LogicalOperatorEnum {
    AND,
    OR
}
