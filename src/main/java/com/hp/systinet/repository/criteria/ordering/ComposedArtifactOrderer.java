/*
 * Pairs two orderers into a tie-broken sort; either child may itself be composed, so longer chains
 * of sort keys nest into a binary tree.
 */
package com.hp.systinet.repository.criteria.ordering;

import org.apache.commons.lang.Validate;

/**
 * Orders by the first orderer, and where it ties, by the second.
 */
public class ComposedArtifactOrderer extends ArtifactOrderer {

    private final ArtifactOrderer orderer1;
    private final ArtifactOrderer orderer2;

    public ComposedArtifactOrderer(ArtifactOrderer orderer1, ArtifactOrderer orderer2) {
        // Neither child may be null, so code walking the tree can descend both getters without
        // checks.
        Validate.notNull(orderer1, "orderer1 must not be null");
        Validate.notNull(orderer2, "orderer2 must not be null");
        this.orderer1 = orderer1;
        this.orderer2 = orderer2;
    }

    public ArtifactOrderer getOrderer1() {
        return orderer1;
    }

    public ArtifactOrderer getOrderer2() {
        return orderer2;
    }
}
