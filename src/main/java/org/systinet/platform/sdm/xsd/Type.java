package org.systinet.platform.sdm.xsd;

/**
 * Recurrence types of a schedule as the XML schema names them.
 */
public enum Type {
    daily, hourly, interval, monthly, none, weekly, yearly;

    /**
     * @return the schema value, the lowercase name
     */
    public String getValue() {
        return name();
    }
}
