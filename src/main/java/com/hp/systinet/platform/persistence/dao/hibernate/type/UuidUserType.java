/*
 * Maps a Uuid to one VARCHAR column: reading builds a Uuid from the column text, and writing
 * stores value.toString(), with SQL NULL and Java null mapping to each other.
 */
package com.hp.systinet.platform.persistence.dao.hibernate.type;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;

import com.hp.systinet.persistence.dao.hibernate.type.ImmutableValueUserType;
import com.hp.systinet.repository.sdm.properties.Uuid;

/**
 * Stores a Uuid as its text in a VARCHAR column.
 */
public class UuidUserType extends ImmutableValueUserType {

    public int[] sqlTypes() {
        return new int[] {Types.VARCHAR};
    }

    public Class<Uuid> returnedClass() {
        return Uuid.class;
    }

    public Object nullSafeGet(ResultSet resultSet, String[] names, Object owner) throws SQLException {
        String value = resultSet.getString(names[0]);
        // A NULL column returns null without building a Uuid; any other text goes to the Uuid
        // constructor exactly as read.
        return value == null ? null : new Uuid(value);
    }

    public void nullSafeSet(PreparedStatement statement, Object value, int index) throws SQLException {
        if (value == null) {
            statement.setNull(index, Types.VARCHAR);
        } else {
            statement.setString(index, value.toString());
        }
    }
}
