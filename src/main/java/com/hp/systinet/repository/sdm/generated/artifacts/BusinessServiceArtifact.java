/*
 * Typed accessors for the businessService properties, each delegating to getValue or setValue with
 * the property's SDM name and casting to the Java class ShippedModel gives that property.
 */
package com.hp.systinet.repository.sdm.generated.artifacts;

import java.util.List;

import com.hp.systinet.platform.sdm.impl.ArtifactBaseImpl;
import com.hp.systinet.repository.sdm.propertytypes.Category;
import com.hp.systinet.repository.sdm.propertytypes.IdentifierBag;
import com.hp.systinet.repository.sdm.propertytypes.NameUrlPair;

/**
 * Artifact of the SDM type businessService.
 */
public class BusinessServiceArtifact extends ArtifactBaseImpl {

    private static final long serialVersionUID = 1L;

    /**
     * keywords is a MULTIPLE text property, so the value is a list of String; the cast is
     * unchecked, and an element of another type would fail only when it is read.
     */
    @SuppressWarnings("unchecked")
    public List<String> getKeywordsGroup() {
        return (List<String>) getValue("keywords");
    }

    public void setKeywordsGroup(List<String> keywords) {
        setValue("keywords", keywords);
    }

    @SuppressWarnings("unchecked")
    public List<NameUrlPair> getDocumentationGroup() {
        return (List<NameUrlPair>) getValue("documentation");
    }

    public void setDocumentationGroup(List<NameUrlPair> documentation) {
        setValue("documentation", documentation);
    }

    /**
     * criticality is a single category drawn from the taxonomy ShippedModel attaches to it.
     */
    public Category getCriticality() {
        return (Category) getValue("criticality");
    }

    public void setCriticality(Category criticality) {
        setValue("criticality", criticality);
    }

    public IdentifierBag getIdentifierBag() {
        return (IdentifierBag) getValue("identifierBag");
    }

    public void setIdentifierBag(IdentifierBag identifierBag) {
        setValue("identifierBag", identifierBag);
    }

    /**
     * The accessor names keep the r_ prefix of the SDM name.
     */
    public String getR_specification() {
        return (String) getValue("r_specification");
    }

    public void setR_specification(String specification) {
        setValue("r_specification", specification);
    }
}
