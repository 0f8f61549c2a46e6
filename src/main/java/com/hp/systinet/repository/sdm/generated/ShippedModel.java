/*
 * Builds the descriptors of the shipped artifact types: one abstract base type holding the system
 * properties plus name, description and categoryBag, and six concrete types that inherit them.
 * ArtifactRegistry indexes the returned list by SDM name and then calls resolveInverses, so each
 * inverse named here must name a type and property in this same list.
 */
package com.hp.systinet.repository.sdm.generated;

import static com.hp.systinet.repository.sdm.desc.PropertyCardinality.MULTIPLE;
import static com.hp.systinet.repository.sdm.desc.PropertyCardinality.SINGLE;
import static com.hp.systinet.repository.sdm.desc.PropertyTypeDescriptor.*;

import java.util.Arrays;
import java.util.List;

import com.hp.systinet.platform.sdm.impl.ArtifactBaseImpl;
import com.hp.systinet.repository.sdm.desc.ArtifactDescriptor;
import com.hp.systinet.repository.sdm.desc.PropertyCardinality;
import com.hp.systinet.repository.sdm.desc.PropertyDescriptor;
import com.hp.systinet.repository.sdm.desc.PropertyTypeDescriptor;
import com.hp.systinet.repository.sdm.generated.artifacts.BusinessServiceArtifact;
import com.hp.systinet.repository.sdm.generated.artifacts.ContactArtifact;
import com.hp.systinet.repository.sdm.generated.artifacts.DataAttachmentArtifact;
import com.hp.systinet.repository.sdm.generated.artifacts.EndpointArtifact;
import com.hp.systinet.repository.sdm.generated.artifacts.ScheduledTaskArtifact;
import com.hp.systinet.repository.sdm.generated.artifacts.TaxonomyArtifact;

/**
 * The artifact types the library ships: their models, classes and properties.
 */
public final class ShippedModel {

    /**
     * Taxonomy URI attached to the businessService criticality property below.
     */
    public static final String CRITICALITY_TAXONOMY = "uddi:systinet.com:soa:model:taxonomies:criticality";

    /**
     * The private constructor keeps the class from being instantiated; it only offers static
     * methods.
     */
    private ShippedModel() {
    }

    /**
     * System properties are always single-valued and flagged as system; the names passed here
     * start with an underscore.
     */
    private static PropertyDescriptor system(String name, PropertyTypeDescriptor type) {
        return new PropertyDescriptor(name, type, SINGLE, true);
    }

    /**
     * Ordinary properties, flagged as not system.
     */
    private static PropertyDescriptor property(String name, PropertyTypeDescriptor type, PropertyCardinality cardinality) {
        return new PropertyDescriptor(name, type, cardinality, false);
    }

    /**
     * Creates new descriptor objects on each call, so the inverse links one registry sets are not
     * shared with another registry.
     */
    public static List<ArtifactDescriptor> createDescriptors() {
        // base must be built first, because each ArtifactDescriptor copies its super type's
        // properties in its constructor; properties added to base later would not reach the
        // concrete types. base is abstract, so ArtifactFactory refuses to instantiate it.
        ArtifactDescriptor base = new ArtifactDescriptor("artifactBase", "public", ArtifactBaseImpl.class, true, null,
                system("_uuid", UUID), system("_revision", INTEGER), system("_revisionTimestamp", DATE),
                system("_revisionTimestampTo", DATE), system("_changeTimestamp", DATE), system("_revisionCreator", TEXT),
                system("_owner", TEXT), system("_ownerLowerCase", TEXT), system("_deleted", BOOLEAN),
                system("_lastDataRevision", INTEGER), system("_path", TEXT), system("_restName", TEXT),
                system("_cached", BOOLEAN), system("_binary", BOOLEAN), system("_originUrl", TEXT),
                system("_domainId", TEXT), system("_artifactSdmName", TEXT), system("_modelId", TEXT),
                system("_dataFormat", TEXT), system("_extensionDataFormat", TEXT),
                property("name", TEXT, SINGLE), property("description", TEXT, SINGLE),
                property("categoryBag", CATEGORY_BAG, SINGLE));
        // businessService.endpoints and endpoint.service name each other as inverses: endpoints is
        // the storing side (false) and service the inverse side (true), so endpoint stores no rows
        // for it. resolveInverses splits each name at the dot, e.g. "endpoint.service" into the
        // type endpoint and its property service; base is listed too, so it can be looked up.
        return Arrays.asList(base,
                new ArtifactDescriptor("businessService", "public", BusinessServiceArtifact.class, false, base,
                        property("keywords", TEXT, MULTIPLE), property("documentation", NAME_URL_PAIR, MULTIPLE),
                        property("criticality", CATEGORY, SINGLE).taxonomy(CRITICALITY_TAXONOMY),
                        property("identifierBag", IDENTIFIER_BAG, SINGLE),
                        property("r_specification", TEXT, SINGLE).annotate("sdm.property.mapping", "blob"),
                        property("endpoints", RELATION, MULTIPLE).inverse("endpoint.service", false)),
                new ArtifactDescriptor("endpoint", "public", EndpointArtifact.class, false, base,
                        property("service", RELATION, SINGLE).inverse("businessService.endpoints", true)),
                new ArtifactDescriptor("contact", "public", ContactArtifact.class, false, base,
                        property("address", ADDRESS, SINGLE)),
                new ArtifactDescriptor("scheduledTask", "sys", ScheduledTaskArtifact.class, false, base,
                        property("schedule", SCHEDULED, SINGLE)),
                new ArtifactDescriptor("taxonomy", "sys", TaxonomyArtifact.class, false, base),
                new ArtifactDescriptor("dataAttachment", "public", DataAttachmentArtifact.class, false, base,
                        property("location", TEXT, SINGLE), property("contentType", TEXT, SINGLE),
                        property("r_filename", TEXT, SINGLE), property("originUrl", NAME_URL_PAIR, SINGLE),
                        property("isCached", BOOLEAN, SINGLE)));
    }
}
