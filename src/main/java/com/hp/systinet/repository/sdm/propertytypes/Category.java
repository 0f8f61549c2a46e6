package com.hp.systinet.repository.sdm.propertytypes;

import com.hp.systinet.repository.sdm.properties.SinglePropertyValue;

import org.apache.commons.lang.ObjectUtils;

/**
 * A category of a taxonomy: the taxonomy URI, the category name and its value. Two categories are
 * equal when these three are; the database identity and the owning artifact id do not count.
 */
public class Category extends SinglePropertyValue {

    private static final long serialVersionUID = 1L;

    private Long id;
    private String taxonomyURI;
    private String name;
    private String val;
    private Long fkResourceId;

    public Category() {
    }

    public Category(String taxonomyURI, String name, String val) {
        this.taxonomyURI = taxonomyURI;
        this.name = name;
        this.val = val;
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

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getVal() {
        return val;
    }

    public void setVal(String val) {
        this.val = val;
    }

    /**
     * Local id of the artifact the category belongs to.
     */
    public Long getFkResourceId() {
        return fkResourceId;
    }

    /**
     * Set by the persistence layer once the artifact has its local id.
     */
    private void setFkResourceId(Long fkResourceId) {
        this.fkResourceId = fkResourceId;
    }

    @Override
    public Category clone() {
        Category copy = (Category) super.clone();
        copy.id = null;
        return copy;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof Category)) {
            return false;
        }
        Category c = (Category) o;
        return ObjectUtils.equals(taxonomyURI, c.taxonomyURI) && ObjectUtils.equals(name, c.name)
                && ObjectUtils.equals(val, c.val);
    }

    @Override
    public int hashCode() {
        return ObjectUtils.hashCode(taxonomyURI) * 31 * 31 + ObjectUtils.hashCode(name) * 31 + ObjectUtils.hashCode(val);
    }

    @Override
    public String toString() {
        return taxonomyURI + ":" + name + "=" + val;
    }
}
