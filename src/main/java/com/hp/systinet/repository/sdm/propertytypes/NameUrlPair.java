/*
 * Named link value. Its row id comes from ComposedSinglePropertyValueTemplate, whose clone clears
 * that id, while the name and url strings are shared by the shallow copy.
 */
package com.hp.systinet.repository.sdm.propertytypes;

import com.hp.systinet.repository.sdm.properties.PropertyValidator;
import com.hp.systinet.repository.sdm.properties.support.ComposedSinglePropertyValueTemplate;

/**
 * A named link.
 */
public class NameUrlPair extends ComposedSinglePropertyValueTemplate implements PropertyValidator {

    private static final long serialVersionUID = 1L;

    private String name;
    private String url;

    public NameUrlPair() {
    }

    public NameUrlPair(String name, String url) {
        this.name = name;
        this.url = url;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * Null name or url becomes an empty string, so readers see empty text instead of null. Values
     * that are not null are left unchanged.
     */
    public void nullToEmptyString() {
        name = name == null ? "" : name;
        url = url == null ? "" : url;
    }
}
