package com.hp.systinet.platform.persistence.dao.hibernate.type;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.Date;

import com.hp.systinet.persistence.dao.hibernate.type.ImmutableValueUserType;

/**
 * Stores a Date as milliseconds since the epoch in a BIGINT column, the form the raw SQL of the
 * artifact DAO writes. Dates are replaced, never changed in place.
 */
public class MillisDateUserType extends ImmutableValueUserType {

    public int[] sqlTypes() {
        return new int[] {Types.BIGINT};
    }

    public Class<Date> returnedClass() {
        return Date.class;
    }

    public Object nullSafeGet(ResultSet resultSet, String[] names, Object owner) throws SQLException {
        long millis = resultSet.getLong(names[0]);
        return resultSet.wasNull() ? null : new Date(millis);
    }

    public void nullSafeSet(PreparedStatement statement, Object value, int index) throws SQLException {
        if (value == null) {
            statement.setNull(index, Types.BIGINT);
        } else {
            statement.setLong(index, ((Date) value).getTime());
        }
    }
}
