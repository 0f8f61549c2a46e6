/*
 * Group of categories under one taxonomy URI inside a CategoryBag. It relies on that class's
 * helpers for deep copy and order-insensitive comparison. Two groups are equal when they have the
 * same URI and the same categories in any order, and the id plays no part.
 */
package com.hp.systinet.repository.sdm.propertytypes;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.ObjectUtils;

/**
 * Categories of one taxonomy that belong together inside a category bag.
 */
public class CategoryGroup implements Serializable, Cloneable {

    private static final long serialVersionUID = 1L;

    private Long id;
    private String taxonomyURI;
    private List<Category> categories = new ArrayList<Category>();

    public CategoryGroup() {
    }

    public CategoryGroup(String taxonomyURI, List<Category> categories) {
        this.taxonomyURI = taxonomyURI;
        // The given list itself is stored, not a copy.
        this.categories = categories;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getTaxonomyURI() {
        return taxonomyURI;
    }

    public void setTaxonomyURI(String taxonomyURI) {
        this.taxonomyURI = taxonomyURI;
    }

    public List<Category> getCategories() {
        return categories;
    }

    public void setCategories(List<Category> categories) {
        this.categories = categories;
    }

    @Override
    public CategoryGroup clone() {
        // Builds a new group instead of calling super.clone, so the copy's id is null and each
        // category is cloned without its id.
        return new CategoryGroup(taxonomyURI, CategoryBag.cloneAll(categories));
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof CategoryGroup && ObjectUtils.equals(taxonomyURI, ((CategoryGroup) o).taxonomyURI)
                && CategoryBag.sameElements(categories, ((CategoryGroup) o).categories);
    }

    @Override
    public int hashCode() {
        // Only the URI is hashed. Groups that are equal share their URI, so they always share a
        // hash.
        return ObjectUtils.hashCode(taxonomyURI);
    }
}
