/*
 * Stores Scheduled.RecurrenceType values as the string value of the matching schema Type constant
 * and converts them back on read. Reading matches the column text against each known Type value
 * and hands that constant to the shared converter. Writing runs the converter the other way and
 * stores getValue().
 */
package com.hp.systinet.platform.persistence.dao.hibernate.type;

import com.hp.systinet.persistence.dao.hibernate.type.EnumUserType;
import com.hp.systinet.platform.bc.runtime.model.impl.converters.RecurrenceTypeEnumConverter;
import com.hp.systinet.repository.sdm.propertytypes.Scheduled;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;

import org.hibernate.HibernateException;
import org.systinet.platform.sdm.xsd.Type;

public class ScheduledRecurrenceTypeEnumType extends EnumUserType<Scheduled.RecurrenceType> {

    /**
     * A single static converter serves every instance, in both directions.
     */
    private static RecurrenceTypeEnumConverter recurrenceTypeConverter = new RecurrenceTypeEnumConverter();

    public ScheduledRecurrenceTypeEnumType() {
        super(Scheduled.RecurrenceType.class);
    }

    public Object nullSafeGet(ResultSet resultSet, String[] names, Object owner) throws HibernateException, SQLException {
        String name = resultSet.getString(names[0]);
        // A SQL NULL reads as null; text that matches none of the seven Type values also falls
        // through to null below rather than failing.
        if (resultSet.wasNull()) {
            return null;
        } else if (Type.daily.getValue().equals(name)) {
            // Each branch passes a Type constant in and asks for a RecurrenceType back, leaving
            // the first argument null.
            return recurrenceTypeConverter.convert(null, Type.daily, Scheduled.RecurrenceType.class, Type.class);
        } else if (Type.hourly.getValue().equals(name)) {
            return recurrenceTypeConverter.convert(null, Type.hourly, Scheduled.RecurrenceType.class, Type.class);
        } else if (Type.interval.getValue().equals(name)) {
            return recurrenceTypeConverter.convert(null, Type.interval, Scheduled.RecurrenceType.class, Type.class);
        } else if (Type.monthly.getValue().equals(name)) {
            return recurrenceTypeConverter.convert(null, Type.monthly, Scheduled.RecurrenceType.class, Type.class);
        } else if (Type.none.getValue().equals(name)) {
            return recurrenceTypeConverter.convert(null, Type.none, Scheduled.RecurrenceType.class, Type.class);
        } else if (Type.weekly.getValue().equals(name)) {
            return recurrenceTypeConverter.convert(null, Type.weekly, Scheduled.RecurrenceType.class, Type.class);
        } else if (Type.yearly.getValue().equals(name)) {
            return recurrenceTypeConverter.convert(null, Type.yearly, Scheduled.RecurrenceType.class, Type.class);
        }
        return null;
    }

    public void nullSafeSet(PreparedStatement preparedStatement, Object value, int index) throws HibernateException, SQLException {
        if (null == value) {
            // A null is written as a typed VARCHAR null, matching the string column that
            // nullSafeGet reads.
            preparedStatement.setNull(index, Types.VARCHAR);
        } else {
            // Converts the enum to its schema Type, whose value string is what nullSafeGet
            // compares against on read.
            Type recurrenceType = (Type) recurrenceTypeConverter.convert(null, value, Type.class, Scheduled.RecurrenceType.class);
            preparedStatement.setString(index, recurrenceType.getValue());
        }
    }
}
