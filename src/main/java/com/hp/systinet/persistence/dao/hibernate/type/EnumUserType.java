package com.hp.systinet.persistence.dao.hibernate.type;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;

import org.apache.commons.lang.Validate;
import org.hibernate.HibernateException;

/**
 * Maps an enum to a VARCHAR column holding the constant's name. SQL NULL and null map to each
 * other. Enum constants are immutable, so copies are the values themselves.
 *
 * @param <E> the mapped enum
 */
public abstract class EnumUserType<E extends Enum<E>> extends ImmutableValueUserType {

    private static final int[] SQL_TYPES = { Types.VARCHAR };

    private final Class<E> enumClass;

    protected EnumUserType(Class<E> enumClass) {
        Validate.notNull(enumClass);
        this.enumClass = enumClass;
    }

    public int[] sqlTypes() {
        return SQL_TYPES.clone();
    }

    public Class<E> returnedClass() {
        return enumClass;
    }

    public Object nullSafeGet(ResultSet resultSet, String[] names, Object owner) throws HibernateException, SQLException {
        String name = resultSet.getString(names[0]);
        return name == null ? null : Enum.valueOf(enumClass, name);
    }

    public void nullSafeSet(PreparedStatement preparedStatement, Object value, int index) throws HibernateException, SQLException {
        if (value == null) {
            preparedStatement.setNull(index, Types.VARCHAR);
        } else {
            preparedStatement.setString(index, enumClass.cast(value).name());
        }
    }
}
