package com.hp.systinet.persistence.query;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.Validate;

/**
 * Builds the select clause of a SQL query: "SELECT t.col AS alias, ...". Each column gets an
 * alias, by default its column name without the table prefix.
 */
public class SelectClauseBuilder {

    private final List<String> columns = new ArrayList<String>();

    private final List<String> columnAliases = new ArrayList<String>();

    /**
     * Adds a column aliased by its own name.
     *
     * @param tableAlias table alias, or null when <code>tableColumn</code> is fully qualified
     * @param tableColumn column name
     */
    public SelectClauseBuilder add(String tableAlias, String tableColumn) {
        Validate.notEmpty(tableColumn);
        return add(tableAlias, tableColumn, tableColumn.substring(tableColumn.lastIndexOf('.') + 1));
    }

    /**
     * Adds a column with the given alias.
     *
     * @param tableAlias table alias, or null when <code>tableColumn</code> is fully qualified
     * @param tableColumn column name
     * @param columnAlias alias of the column in the result
     */
    public SelectClauseBuilder add(String tableAlias, String tableColumn, String columnAlias) {
        Validate.notEmpty(tableColumn);
        Validate.notEmpty(columnAlias);
        columns.add(tableAlias == null ? tableColumn : tableAlias + "." + tableColumn);
        columnAliases.add(columnAlias);
        return this;
    }

    /**
     * Appends the select clause to the query and registers each alias on the scalar helper.
     *
     * @param query query text the clause is appended to
     * @param scalarHelper helper the column aliases are registered on, may be null
     */
    public void buildSelectClause(StringBuilder query, QueryScalarHelper scalarHelper) {
        Validate.notNull(query);
        Validate.notEmpty(columns, "no column selected");
        query.append("SELECT ");
        for (int i = 0; i < columns.size(); i++) {
            if (i > 0) {
                query.append(", ");
            }
            query.append(columns.get(i)).append(" AS ").append(columnAliases.get(i));
            if (scalarHelper != null) {
                scalarHelper.addScalar(columnAliases.get(i));
            }
        }
    }
}
