package com.hp.systinet.repository.criteria.ordering;

/**
 * Node of an ordering tree that sorts the artifacts a find returns.
 */
public abstract class ArtifactOrderer {

    public enum OrderDirection {
        ASCENDING, DESCENDING
    }
}
