package com.hp.systinet.persistence.query;

import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.Validate;

/**
 * Helpers for building where clauses.
 */
public final class WhereClauseUtil {

    private WhereClauseUtil() {
    }

    /**
     * Joins the conditions with the operator, each in brackets so that its own operators keep
     * their meaning, e.g. [a=1, b=2 or c=3] with AND gives "(a=1) AND (b=2 or c=3)". Blank
     * conditions are left out.
     *
     * @param whereConditions conditions, not null
     * @param logicalOperator operator joining them, not null
     * @return combined condition, empty when no condition is left
     */
    public static String combineWhereConditions(List<String> whereConditions, LogicalOperatorEnum logicalOperator) {
        Validate.notNull(whereConditions);
        Validate.notNull(logicalOperator);
        StringBuilder combined = new StringBuilder();
        for (String condition : whereConditions) {
            if (StringUtils.isNotBlank(condition)) {
                if (combined.length() > 0) {
                    combined.append(' ').append(logicalOperator.name()).append(' ');
                }
                combined.append('(').append(condition).append(')');
            }
        }
        return combined.toString();
    }
}
