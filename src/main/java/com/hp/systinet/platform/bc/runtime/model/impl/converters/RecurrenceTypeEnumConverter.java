package com.hp.systinet.platform.bc.runtime.model.impl.converters;

import com.hp.systinet.repository.sdm.propertytypes.Scheduled;

import java.util.Locale;

import org.systinet.platform.sdm.xsd.Type;

/**
 * Converts between the schema recurrence type {@link Type} and {@link Scheduled.RecurrenceType}.
 * Constants match by name, ignoring case.
 */
public class RecurrenceTypeEnumConverter {

    public RecurrenceTypeEnumConverter() {
    }

    /**
     * @param existingDestination ignored: enum constants are not filled in
     * @param source the constant to convert, may be null
     * @param destinationClass the class to convert to
     * @param sourceClass the class of the source; the source itself is checked
     * @return the matching constant, or null for a null source
     * @throws IllegalArgumentException if the source and destination are not the two recurrence
     *             types
     */
    public Object convert(Object existingDestination, Object source, Class<?> destinationClass, Class<?> sourceClass) {
        if (source == null) {
            return null;
        }
        if (destinationClass == Scheduled.RecurrenceType.class && source instanceof Type) {
            return Scheduled.RecurrenceType.valueOf(((Type) source).name().toUpperCase(Locale.ENGLISH));
        }
        if (destinationClass == Type.class && source instanceof Scheduled.RecurrenceType) {
            return Type.valueOf(((Scheduled.RecurrenceType) source).name().toLowerCase(Locale.ENGLISH));
        }
        throw new IllegalArgumentException("Cannot convert " + source + " of " + sourceClass + " to " + destinationClass);
    }
}
