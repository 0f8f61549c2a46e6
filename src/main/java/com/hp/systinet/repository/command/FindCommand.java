package com.hp.systinet.repository.command;

import com.hp.systinet.persistence.dao.selection.Pagination;
import com.hp.systinet.repository.criteria.filtering.ArtifactFilter;
import com.hp.systinet.repository.criteria.ordering.ArtifactOrderer;
import com.hp.systinet.repository.structures.ArtifactPartSelector;

import java.util.Date;

import org.apache.commons.lang.Validate;

/**
 * Search for artifacts of one SDM type. Only the type is required; each other setting left null
 * (or false) does not restrict the search.
 */
public class FindCommand extends BaseCommand {

    /**
     * Limits the search to the system model or to the public model.
     */
    public enum SearchSystemModel {
        ONLY_SYSTEM_MODEL, NO_SYSTEM_MODEL
    }

    private final String sdmName;
    private ArtifactPartSelector artifactPartSelector;
    private boolean historical;
    private Date sliceTime;
    private ArtifactFilter filter;
    private String domainId;
    private SearchSystemModel searchSystemModel;
    private Pagination paging;
    private ArtifactOrderer order;

    /**
     * @param sdmName SDM name of the artifact type to search, not empty
     */
    public FindCommand(String sdmName) {
        Validate.notEmpty(sdmName, "sdmName must not be empty");
        this.sdmName = sdmName;
    }

    public String getSdmName() {
        return sdmName;
    }

    /**
     * @return the properties to load; null loads the basic ones (the system properties, name and
     *         description) and the long properties
     */
    public ArtifactPartSelector getArtifactPartSelector() {
        return artifactPartSelector;
    }

    public void setArtifactPartSelector(ArtifactPartSelector artifactPartSelector) {
        this.artifactPartSelector = artifactPartSelector;
    }

    /**
     * @return true to search all revisions instead of the current ones
     */
    public boolean isHistorical() {
        return historical;
    }

    public void setHistorical(boolean historical) {
        this.historical = historical;
    }

    /**
     * @return the time whose valid revisions are searched, or null
     */
    public Date getSliceTime() {
        return sliceTime;
    }

    public void setSliceTime(Date sliceTime) {
        this.sliceTime = sliceTime;
    }

    public ArtifactFilter getFilter() {
        return filter;
    }

    public void setFilter(ArtifactFilter filter) {
        this.filter = filter;
    }

    public String getDomainId() {
        return domainId;
    }

    public void setDomainId(String domainId) {
        this.domainId = domainId;
    }

    public SearchSystemModel getSearchSystemModel() {
        return searchSystemModel;
    }

    public void setSearchSystemModel(SearchSystemModel searchSystemModel) {
        this.searchSystemModel = searchSystemModel;
    }

    public Pagination getPaging() {
        return paging;
    }

    public void setPaging(Pagination paging) {
        this.paging = paging;
    }

    public ArtifactOrderer getOrder() {
        return order;
    }

    public void setOrder(ArtifactOrderer order) {
        this.order = order;
    }
}
