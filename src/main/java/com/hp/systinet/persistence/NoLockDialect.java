package com.hp.systinet.persistence;

import java.util.Map;

import org.hibernate.LockOptions;
import org.hibernate.dialect.H2Dialect;

/**
 * H2 dialect whose pessimistic lock clauses can be switched off. While no-lock is set, the dialect
 * adds no "for update" (or read/write lock) clause to the SQL it generates; otherwise it behaves
 * as {@link H2Dialect}. The other lock methods of Hibernate's Dialect only dispatch to the ones
 * overridden here, and {@code appendLockHint} already returns the table name unchanged.
 * <p>
 * The flag belongs to this dialect instance, so it affects every session of its session factory.
 */
public class NoLockDialect extends H2Dialect {

    private volatile boolean noLock;

    public void setNoLock(boolean noLock) {
        this.noLock = noLock;
    }

    public String getForUpdateString() {
        return noLock ? "" : super.getForUpdateString();
    }

    public String getForUpdateNowaitString() {
        return noLock ? "" : super.getForUpdateNowaitString();
    }

    public String getWriteLockString(int timeout) {
        return noLock ? "" : super.getWriteLockString(timeout);
    }

    public String getReadLockString(int timeout) {
        return noLock ? "" : super.getReadLockString(timeout);
    }

    public String applyLocksToSql(String sql, LockOptions aliasedLockOptions, Map keyColumnNames) {
        return noLock ? sql : super.applyLocksToSql(sql, aliasedLockOptions, keyColumnNames);
    }
}
