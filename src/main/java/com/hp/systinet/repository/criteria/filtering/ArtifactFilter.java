package com.hp.systinet.repository.criteria.filtering;

import org.apache.commons.lang.Validate;

/**
 * Node of a filter tree that restricts the artifacts a find returns.
 * <p>
 * Conditions on multi-valued properties are evaluated over joined rows. By default all conditions
 * of a tree share one join per property path, so they must hold for the same value. A node with
 * the exist quantifier set gets joins of its own: its subtree must hold for some value,
 * independently of the conditions outside it.
 */
public abstract class ArtifactFilter {

    /** Maximum length of a property path: a property name and up to three sub names. */
    private static final int MAX_PATH_LENGTH = 4;

    private boolean existQuantifier;

    /**
     * @return true if this subtree is evaluated over joins of its own
     */
    public boolean isExistQuantifier() {
        return existQuantifier;
    }

    public void setExistQuantifier(boolean existQuantifier) {
        this.existQuantifier = existQuantifier;
    }

    /**
     * Checks a property path: one to four names, each a Java identifier, since the names become
     * part of the query.
     *
     * @param propertyPath the path to check
     * @return a copy of the path
     */
    protected static String[] checkPropertyPath(String[] propertyPath) {
        Validate.notEmpty(propertyPath, "propertyPath must not be empty");
        Validate.isTrue(propertyPath.length <= MAX_PATH_LENGTH, "propertyPath has more than 4 names");
        for (String name : propertyPath) {
            Validate.notEmpty(name, "property name must not be empty");
            Validate.isTrue(Character.isJavaIdentifierStart(name.charAt(0)), "Invalid property name: " + name);
            for (int i = 1; i < name.length(); i++) {
                Validate.isTrue(Character.isJavaIdentifierPart(name.charAt(i)), "Invalid property name: " + name);
            }
        }
        return propertyPath.clone();
    }

    /**
     * @return the name at the index of the path, or null if the path is shorter
     */
    protected static String nameAt(String[] propertyPath, int index) {
        return index < propertyPath.length ? propertyPath[index] : null;
    }
}
