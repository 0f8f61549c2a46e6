/*
 * Bag of categories and groups with a deep clone and order-insensitive equality. cloneAll and
 * sameElements are package helpers that CategoryGroup and IdentifierBag also use. hashCode uses
 * only the two list sizes, which keeps it consistent with equals even though equals ignores order.
 */
package com.hp.systinet.repository.sdm.propertytypes;

import java.util.ArrayList;
import java.util.List;

import com.hp.systinet.repository.sdm.properties.SinglePropertyValue;

/**
 * Categories of an artifact, alone and in groups. Two bags are equal when they hold equal
 * categories and groups, in any order.
 */
public class CategoryBag extends SinglePropertyValue {

    private static final long serialVersionUID = 1L;

    private List<Category> categories = new ArrayList<Category>();
    private List<CategoryGroup> categoryGroups = new ArrayList<CategoryGroup>();

    public List<Category> getCategories() {
        return categories;
    }

    public void setCategories(List<Category> categories) {
        this.categories = categories;
    }

    public List<CategoryGroup> getCategoryGroups() {
        return categoryGroups;
    }

    public void setCategoryGroups(List<CategoryGroup> categoryGroups) {
        this.categoryGroups = categoryGroups;
    }

    @Override
    public CategoryBag clone() {
        CategoryBag copy = (CategoryBag) super.clone();
        // Each category goes through Category.clone, which clears its id.
        copy.categories = cloneAll(categories);
        // A null group list in the original becomes an empty list in the copy.
        copy.categoryGroups = new ArrayList<CategoryGroup>();
        if (categoryGroups != null) {
            for (CategoryGroup group : categoryGroups) {
                copy.categoryGroups.add(group.clone());
            }
        }
        return copy;
    }

    /**
     * Always returns a new list, and an empty one for null input. A null element throws
     * NullPointerException when clone is called on it.
     */
    static List<Category> cloneAll(List<Category> categories) {
        List<Category> copy = new ArrayList<Category>();
        if (categories != null) {
            for (Category category : categories) {
                copy.add(category.clone());
            }
        }
        return copy;
    }

    static boolean sameElements(List<?> a, List<?> b) {
        // A null list counts as empty, so a null list equals an empty one.
        List<?> left = a == null ? new ArrayList<Object>() : a;
        List<?> right = b == null ? new ArrayList<Object>() : b;
        // Sizes are compared, then containment both ways. So [a, b] equals [b, a], and [a, a, b]
        // also equals [a, b, b], because duplicate counts are not compared.
        return left.size() == right.size() && left.containsAll(right) && right.containsAll(left);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof CategoryBag && sameElements(categories, ((CategoryBag) o).categories)
                && sameElements(categoryGroups, ((CategoryBag) o).categoryGroups);
    }

    @Override
    public int hashCode() {
        // Equal bags have equal list sizes, so they always hash the same.
        return (categories == null ? 0 : categories.size()) * 31 + (categoryGroups == null ? 0 : categoryGroups.size());
    }
}
