package com.hp.systinet.persistence.dao.selection;

import org.apache.commons.lang.Validate;

/**
 * One page of a result: the 0-based index of its first row and the maximal number of its rows.
 */
public class Pagination {

    private final int firstResult;

    private final int pageSize;

    public Pagination(int firstResult, int pageSize) {
        Validate.isTrue(firstResult >= 0, "firstResult must not be negative");
        Validate.isTrue(pageSize > 0, "pageSize must be positive");
        this.firstResult = firstResult;
        this.pageSize = pageSize;
    }

    public int getFirstResult() {
        return firstResult;
    }

    public int getPageSize() {
        return pageSize;
    }
}
