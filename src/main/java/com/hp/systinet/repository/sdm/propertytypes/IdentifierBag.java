/*
 * Identifier bag value: a list of categories whose clone goes through CategoryBag.cloneAll.
 */
package com.hp.systinet.repository.sdm.propertytypes;

import java.util.ArrayList;
import java.util.List;

import com.hp.systinet.repository.sdm.properties.SinglePropertyValue;

/**
 * Identifiers of an artifact, each a category of an identifier taxonomy.
 */
public class IdentifierBag extends SinglePropertyValue {

    private static final long serialVersionUID = 1L;

    private List<Category> categories = new ArrayList<Category>();

    public List<Category> getCategories() {
        return categories;
    }

    public void setCategories(List<Category> categories) {
        this.categories = categories;
    }

    @Override
    public IdentifierBag clone() {
        IdentifierBag copy = (IdentifierBag) super.clone();
        // A new list of cloned categories, each without its id. A null list in the original
        // becomes an empty one.
        copy.categories = CategoryBag.cloneAll(categories);
        return copy;
    }
}
