package com.hp.systinet.repository.criteria.filtering;


/**
 * Node of a filter tree that restricts the artifacts a find returns.
 * <p>
 * Conditions on multi-valued properties are evaluated over joined rows. By default all conditions
 * of a tree share one join per property path, so they must hold for the same value. A node with
 * the exist quantifier set gets joins of its own: its subtree must hold for some value,
 * independently of the conditions outside it.
 */
public abstract class ArtifactFilter {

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
}
