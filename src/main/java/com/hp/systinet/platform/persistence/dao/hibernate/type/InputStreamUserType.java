package com.hp.systinet.platform.persistence.dao.hibernate.type;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;

import com.hp.systinet.persistence.dao.hibernate.type.ImmutableValueUserType;

/**
 * Stores an InputStream in a binary column. Reading gives a stream over the stored bytes that
 * stays readable after the result set is closed; writing reads the given stream.
 */
public class InputStreamUserType extends ImmutableValueUserType {

    public int[] sqlTypes() {
        return new int[] {Types.BLOB};
    }

    public Class<InputStream> returnedClass() {
        return InputStream.class;
    }

    public Object nullSafeGet(ResultSet resultSet, String[] names, Object owner) throws SQLException {
        byte[] bytes = resultSet.getBytes(names[0]);
        return bytes == null ? null : new ByteArrayInputStream(bytes);
    }

    public void nullSafeSet(PreparedStatement statement, Object value, int index) throws SQLException {
        if (value == null) {
            statement.setNull(index, Types.BLOB);
        } else {
            statement.setBinaryStream(index, (InputStream) value);
        }
    }
}
