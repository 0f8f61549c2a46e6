/*
 * Bean accessors for name, description and category bag, stored under those plain names in the
 * property map of AbstractArtifactBase. setName and setProperty("name") therefore share one slot,
 * and a getter throws ClassCastException if another type was stored there.
 */
package com.hp.systinet.platform.sdm.impl;

import com.hp.systinet.repository.sdm.propertytypes.CategoryBag;

/**
 * The class of the abstract SDM type artifactBase: the properties every artifact has.
 */
public abstract class ArtifactBaseImpl extends AbstractArtifactBase {

    private static final long serialVersionUID = 1L;

    public String getName() {
        return (String) getValue("name");
    }

    public void setName(String name) {
        setValue("name", name);
    }

    public String getDescription() {
        return (String) getValue("description");
    }

    public void setDescription(String description) {
        setValue("description", description);
    }

    public CategoryBag getCategoryBag() {
        return (CategoryBag) getValue("categoryBag");
    }

    public void setCategoryBag(CategoryBag categoryBag) {
        setValue("categoryBag", categoryBag);
    }
}
