package com.hp.systinet.repository.criteria.filtering;

import org.apache.commons.lang.Validate;

/**
 * A filter on a property, or on a part of it named by up to three sub names.
 */
public abstract class PropertyPathFilter extends ArtifactFilter {

    /** Maximum length of a property path: a property name and up to three sub names. */
    private static final int MAX_PATH_LENGTH = 4;

    private final String[] propertyPath;

    /**
     * Checks the path: one to four names, each a Java identifier, since the names become part of
     * the query.
     */
    protected PropertyPathFilter(String[] propertyPath) {
        Validate.notEmpty(propertyPath, "propertyPath must not be empty");
        Validate.isTrue(propertyPath.length <= MAX_PATH_LENGTH, "propertyPath has more than 4 names");
        for (String name : propertyPath) {
            Validate.notEmpty(name, "property name must not be empty");
            Validate.isTrue(Character.isJavaIdentifierStart(name.charAt(0)), "Invalid property name: " + name);
            for (int i = 1; i < name.length(); i++) {
                Validate.isTrue(Character.isJavaIdentifierPart(name.charAt(i)), "Invalid property name: " + name);
            }
        }
        this.propertyPath = propertyPath.clone();
    }

    protected int getPathLength() {
        return propertyPath.length;
    }

    public String getPropertyName() {
        return propertyPath[0];
    }

    public String getPropertySubName() {
        return nameAt(1);
    }

    public String getPropertySecondSubName() {
        return nameAt(2);
    }

    public String getPropertyThirdSubName() {
        return nameAt(3);
    }

    private String nameAt(int index) {
        return index < propertyPath.length ? propertyPath[index] : null;
    }
}
