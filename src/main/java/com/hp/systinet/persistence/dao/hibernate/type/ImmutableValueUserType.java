package com.hp.systinet.persistence.dao.hibernate.type;

import java.io.Serializable;

import org.apache.commons.lang.ObjectUtils;
import org.hibernate.usertype.UserType;

/**
 * Base of user types whose values are never changed in place: a copy of a value is the value
 * itself, and values are equal when their <code>equals</code> says so.
 */
public abstract class ImmutableValueUserType implements UserType {

    public boolean equals(Object x, Object y) {
        return ObjectUtils.equals(x, y);
    }

    public int hashCode(Object x) {
        return ObjectUtils.hashCode(x);
    }

    public Object deepCopy(Object value) {
        return value;
    }

    public boolean isMutable() {
        return false;
    }

    public Serializable disassemble(Object value) {
        return (Serializable) value;
    }

    public Object assemble(Serializable cached, Object owner) {
        return cached;
    }

    public Object replace(Object original, Object target, Object owner) {
        return original;
    }
}
