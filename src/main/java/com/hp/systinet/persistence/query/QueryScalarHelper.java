package com.hp.systinet.persistence.query;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.Validate;
import org.hibernate.SQLQuery;

/**
 * Collects the column aliases of a SQL select list and registers them as scalars on the SQL query,
 * so that the query returns exactly these columns under exactly these aliases (which result
 * transformers such as {@link AliasToBeanResultTransformer} match to bean properties).
 */
public class QueryScalarHelper {

    private final List<String> columnAliases = new ArrayList<String>();

    /**
     * @param columnAlias alias of a selected column, not empty
     */
    public void addScalar(String columnAlias) {
        Validate.notEmpty(columnAlias);
        columnAliases.add(columnAlias);
    }

    /**
     * Registers the collected aliases on the query, in select-list order.
     */
    public void registerScalars(SQLQuery query) {
        Validate.notNull(query);
        for (String columnAlias : columnAliases) {
            query.addScalar(columnAlias);
        }
    }
}
