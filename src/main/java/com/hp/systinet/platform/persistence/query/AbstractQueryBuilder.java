package com.hp.systinet.platform.persistence.query;

import com.hp.systinet.persistence.query.LogicalOperatorEnum;
import com.hp.systinet.persistence.query.QueryScalarHelper;
import com.hp.systinet.persistence.query.SelectClauseBuilder;
import com.hp.systinet.persistence.query.WhereClauseUtil;

import java.util.List;
import java.util.Map;

/**
 * Abstract QueryBuilder, provides useful methods for the construction of typical queries.
 */
public abstract class AbstractQueryBuilder implements QueryBuilder {

	/**
	 * Helper method to add select clause to the query
	 * @param query string builder to which the select clause will be added
	 * @param scalarHelper helper for processing the scalar results
	 * @param tableColumns fully qualified database columns
	 */
	protected static void addSelectClause(StringBuilder query, QueryScalarHelper scalarHelper, String... tableColumns) {
		// A null alias means each column must already be fully qualified.
		addSelectClauseWithAlias(query, scalarHelper, null, tableColumns);
	}
	
	
	/**
	 * Helper method to add select clause with the given table alias to the query
	 * @param query string builder to which the select clause will be added
	 * @param scalarHelper helper for processing the scalar results
	 * @param tableAlias table alias that will be used in the query. 
	 * @param tableColumns selected table columns without the table alias (ie just column name without the table alias). If tableAlias parameter is null, 
	 * fully qualified database column should be provided. 
	 */
	protected static void addSelectClauseWithAlias(StringBuilder query, QueryScalarHelper scalarHelper, String tableAlias, String... tableColumns) {
		SelectClauseBuilder selectClauseBuilder = new SelectClauseBuilder();
		for (String tableColumn : tableColumns) {
			selectClauseBuilder.add(tableAlias, tableColumn);
		}
		selectClauseBuilder.buildSelectClause(query, scalarHelper);
		// The trailing space lets the caller append the next clause directly.
		query.append(" ");
	}

	
	/**
	 * Helper method to add select clause with the provided lookup for custom column aliases.
	 * @param query string builder to which the select clause will be added
	 * @param scalarHelper helper for processing the scalar results
	 * @param tableAlias table alias that will be used in the query. 
	 * @param customAliases alias mapping between the column name and alias for the column
	 * @param tableColumns selected table columns without the table alias (ie just column name without the table alias). If tableAlias parameter is null, 
	 * fully qualified database column should be provided.
	 */
	protected static void addSelectClauseWithAlias(StringBuilder query, QueryScalarHelper scalarHelper, String tableAlias, Map<String, String> customAliases, String... tableColumns) {
		SelectClauseBuilder selectClauseBuilder = new SelectClauseBuilder();
		for (String tableColumn : tableColumns) {
			// customAliases must not be null. Columns with no entry or an empty alias fall back to
			// the default alias.
			String columnAlias = customAliases.get(tableColumn);
			if(columnAlias != null && columnAlias.length() > 0) {
				selectClauseBuilder.add(tableAlias, tableColumn, columnAlias);
			} else {
				selectClauseBuilder.add(tableAlias, tableColumn);
			}
		}
		selectClauseBuilder.buildSelectClause(query, scalarHelper);
		query.append(" ");
	}
	
	/**
	 * Combines the listed where conditions using the specified logical operator and adds the where clause to the query
	 * @param query string builder to which the where clause will be added
	 * @param whereConditions list of where conditions
	 * @param logicalOperator logical operator used for concatenating the where conditions
	 */
	protected static void addWhereClause(StringBuilder query, List<String> whereConditions, LogicalOperatorEnum logicalOperator) {
		// A null or empty list appends nothing, not even WHERE. The leading space keeps the
		// keyword separate from the preceding text.
		if (whereConditions != null && whereConditions.size() > 0) {
			query.append(" WHERE ");
			query.append(WhereClauseUtil.combineWhereConditions(whereConditions, logicalOperator));
		}
	}
	
	/**
	 * Appends the combined where conditions to the query, wrapped in parentheses when there is more than one.
	 */
	protected static void addNestedWhereConditions(StringBuilder query, List<String> whereConditions, LogicalOperatorEnum logicalOperator) {
		// A null or empty list appends nothing. The caller must not have already written an
		// operator that expects a condition.
		if (whereConditions != null) {
			int conditionCount = whereConditions.size();
			if (conditionCount > 0) {
				// A single condition needs no grouping. Several are wrapped so they stay one unit
				// inside an outer expression, e.g. "a OR b" nested under AND becomes "(a OR b)".
				if (conditionCount > 1) {
					query.append("(");
				}
				query.append(WhereClauseUtil.combineWhereConditions(whereConditions, logicalOperator));
				if (conditionCount > 1) {
					query.append(")");
				}
			}
		}
	}
}
