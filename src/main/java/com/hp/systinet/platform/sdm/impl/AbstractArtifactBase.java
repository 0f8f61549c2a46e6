/*
 * Keeps every property of an artifact, system ones included, in one name-keyed map. Bean accessors
 * such as get_uuid read and write that map under names like "_uuid", while getProperty and
 * setProperty convert between the raw values and PropertyValue wrappers through wrap and unwrap.
 * The artifact registry must be set before anything that needs the type's descriptor:
 * getArtifactDescriptor, setProperty and, in proxy mode, isPropertyInitialized. The registry, the
 * factories and the proxy flag are transient, so a deserialized artifact has no registry and is
 * out of proxy mode until they are set again.
 */
package com.hp.systinet.platform.sdm.impl;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.Validate;

import com.hp.systinet.platform.sdm.ReadonlyPropertiesSetter;
import com.hp.systinet.repository.sdm.ArtifactBase;
import com.hp.systinet.repository.sdm.ArtifactFactory;
import com.hp.systinet.repository.sdm.ArtifactRegistry;
import com.hp.systinet.repository.sdm.ValuesFactory;
import com.hp.systinet.repository.sdm.desc.ArtifactDescriptor;
import com.hp.systinet.repository.sdm.desc.PropertyDescriptor;
import com.hp.systinet.repository.sdm.properties.MultiplePropertyValue;
import com.hp.systinet.repository.sdm.properties.PropertyValue;
import com.hp.systinet.repository.sdm.properties.SimplePropertyValue;
import com.hp.systinet.repository.sdm.properties.SinglePropertyValue;
import com.hp.systinet.repository.sdm.properties.Uuid;
import com.hp.systinet.repository.sdm.propertytypes.StringProperty;

/**
 * Framework base of all artifacts. Property values are kept by name in the form the database
 * mapping reads and writes (plain values, lists and composed values); a property is initialized
 * once a value, null included, was set for it. The bean accessors are what the Hibernate
 * mappings use. An artifact loaded by Hibernate is in proxy mode: it is a full image of its
 * database row, so every property of its type counts as initialized.
 */
public abstract class AbstractArtifactBase implements ArtifactBase, ReadonlyPropertiesSetter, Introspectable, Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Raw values keyed by property name. A key mapped to null still counts as initialized, which
     * is why isPropertyInitialized tests containsKey rather than checking for a null value.
     */
    private final Map<String, Object> values = new HashMap<String, Object>();

    private Long localId;

    private Long presentId;

    private List<String> segmentedDescription;

    /**
     * While true, any property the type defines is reported as initialized even when it is absent
     * from values.
     */
    private transient boolean proxyMode;

    private transient ArtifactFactory artifactFactory;

    private transient ArtifactRegistry artifactRegistry;

    private transient ValuesFactory valuesFactory;

    protected Object getValue(String name) {
        return values.get(name);
    }

    protected void setValue(String name, Object value) {
        values.put(name, value);
    }

    public ArtifactDescriptor getArtifactDescriptor() {
        // Fails with IllegalArgumentException when set_artifactRegistry was never called. The type
        // is looked up by the _artifactSdmName value held in the map.
        Validate.notNull(artifactRegistry, "Artifact has no registry");
        return artifactRegistry.getArtifactDescriptor(get_artifactSdmName());
    }

    public boolean isPropertyInitialized(String name) {
        // Example: with values holding only "name", isPropertyInitialized("description") is false
        // outside proxy mode. In proxy mode it is true if the descriptor defines description.
        // Because of short-circuit evaluation, the descriptor, and so the registry, is consulted
        // only when the key is absent and proxy mode is on.
        return values.containsKey(name) || (proxyMode && getArtifactDescriptor().isPropertyDefined(name));
    }

    public PropertyValue getProperty(String name) {
        // A new wrapper is built on each call for plain values and lists. A stored value that
        // already is a PropertyValue is returned as it is, and an unset property gives null.
        return wrap(values.get(name));
    }

    private static PropertyValue wrap(Object value) {
        if (value == null || value instanceof PropertyValue) {
            return (PropertyValue) value;
        }
        // Example: a stored list ["a", "b"] becomes a MultiplePropertyValue of two StringProperty
        // elements. Each element is wrapped by the same rules, so a null element stays null in the
        // list.
        if (value instanceof List) {
            List<SinglePropertyValue> elements = new ArrayList<SinglePropertyValue>();
            for (Object element : (List<?>) value) {
                elements.add((SinglePropertyValue) wrap(element));
            }
            return new MultiplePropertyValue(elements);
        }
        // Strings get the StringProperty wrapper; every other plain value, such as a Boolean or an
        // Integer, gets a SimplePropertyValue.
        return value instanceof String ? new StringProperty((String) value) : new SimplePropertyValue(value);
    }

    private static Object unwrap(PropertyValue value) {
        // This reverses wrap: a simple wrapper yields its inner value and a multiple one yields a
        // new list of unwrapped elements, so the map holds the raw form that the bean accessors
        // cast to.
        if (value instanceof SimplePropertyValue) {
            return ((SimplePropertyValue) value).getValue();
        }
        if (value instanceof MultiplePropertyValue) {
            List<Object> elements = new ArrayList<Object>();
            for (SinglePropertyValue element : (MultiplePropertyValue) value) {
                elements.add(unwrap(element));
            }
            return elements;
        }
        // Any other value, null or a composed PropertyValue, is stored as it is; wrap hands such
        // values back unchanged.
        return value;
    }

    /**
     * Sets any property, system ones included.
     */
    public void setSystemProperty(String name, PropertyValue value) {
        // No descriptor check is made here, so this works without a registry. It also feeds the
        // bean accessors: a SimplePropertyValue holding Integer 3 for "_revision" makes
        // get_revision return 3.
        values.put(name, unwrap(value));
    }

    /**
     * @throws IllegalArgumentException for a system property or one the type does not define
     */
    public void setProperty(String name, PropertyValue value) {
        // Both checks go through the descriptor, so the registry must be set. A name that passes
        // is stored by the same path as setSystemProperty.
        PropertyDescriptor pd = getArtifactDescriptor().getPropertyDescriptor(name);
        Validate.isTrue(pd != null && !pd.isSystemProperty(), "Not a writable property: " + name);
        setSystemProperty(name, value);
    }

    public Boolean getBooleanProperty(String name) {
        PropertyValue value = getProperty(name);
        // Expects a SimplePropertyValue holding a Boolean; any other stored type makes one of the
        // casts throw ClassCastException.
        return value == null ? null : (Boolean) ((SimplePropertyValue) value).getValue();
    }

    public void setStringProperty(String name, String value) {
        // A null string stores null under the name, which keeps the property marked initialized
        // instead of removing it.
        setProperty(name, value == null ? null : new StringProperty(value));
    }

    public List<? extends SinglePropertyValue> getMultiProperty(String name) {
        PropertyValue value = getProperty(name);
        // Returns null when the property holds null or was never set. A stored non-list value
        // wraps to a simple wrapper and fails the cast.
        return value == null ? null : ((MultiplePropertyValue) value).getValues();
    }

    public void inspect(ArtifactIntrospectorAdapter introspector) {
        // Only keys present in values are reported, so in proxy mode a property counted as
        // initialized through the descriptor but not in the map is not visited. The introspector
        // gets a read-only snapshot of fresh wrappers.
        Map<String, PropertyValue> properties = new HashMap<String, PropertyValue>();
        for (String name : values.keySet()) {
            properties.put(name, getProperty(name));
        }
        introspector.visitPropertiesHolder(Collections.unmodifiableMap(properties));
    }

    public boolean is_lastRevision() {
        // Only history rows carry a present id, so an artifact without one, including a new
        // unsaved artifact, counts as the latest revision.
        return presentId == null;
    }

    public void set_proxyMode(boolean proxyMode) {
        this.proxyMode = proxyMode;
    }

    public void set_artifactFactory(ArtifactFactory artifactFactory) {
        this.artifactFactory = artifactFactory;
    }

    public void set_artifactRegistry(ArtifactRegistry artifactRegistry) {
        this.artifactRegistry = artifactRegistry;
    }

    public void set_valuesFactory(ValuesFactory valuesFactory) {
        this.valuesFactory = valuesFactory;
    }

    /**
     * The segments a long description is stored in, in order.
     */
    public List<String> getSegmentedDescriptionGroup() {
        return segmentedDescription;
    }

    public void setSegmentedDescriptionGroup(List<String> segmentedDescription) {
        this.segmentedDescription = segmentedDescription;
    }

    public Long get_localId() {
        return localId;
    }

    public void set_localId(Long localId) {
        this.localId = localId;
    }

    /**
     * The local id of the current revision's row, for a row of the history; null otherwise.
     */
    public Long get_presentId() {
        return presentId;
    }

    public void set_presentId(Long presentId) {
        this.presentId = presentId;
    }

    /**
     * Write target of mapped columns that only copy another property; what is loaded there is
     * dropped.
     */
    public void setIgnore(Long ignored) {
        // intentionally discarded
    }

    /**
     * The system properties below share the values map with the generic accessors under the same
     * underscore names, so a value set here is seen by getProperty and inspect, and the reverse.
     */
    public Uuid get_uuid() {
        return (Uuid) values.get("_uuid");
    }

    public void set_uuid(Uuid uuid) {
        values.put("_uuid", uuid);
    }

    public Integer get_revision() {
        return (Integer) values.get("_revision");
    }

    public void set_revision(Integer revision) {
        values.put("_revision", revision);
    }

    public Date get_revisionTimestamp() {
        return (Date) values.get("_revisionTimestamp");
    }

    public void set_revisionTimestamp(Date revisionTimestamp) {
        values.put("_revisionTimestamp", revisionTimestamp);
    }

    public Date get_revisionTimestampTo() {
        return (Date) values.get("_revisionTimestampTo");
    }

    public void set_revisionTimestampTo(Date revisionTimestampTo) {
        values.put("_revisionTimestampTo", revisionTimestampTo);
    }

    public Date get_changeTimestamp() {
        return (Date) values.get("_changeTimestamp");
    }

    public void set_changeTimestamp(Date changeTimestamp) {
        values.put("_changeTimestamp", changeTimestamp);
    }

    public String get_revisionCreator() {
        return (String) values.get("_revisionCreator");
    }

    public void set_revisionCreator(String revisionCreator) {
        values.put("_revisionCreator", revisionCreator);
    }

    public String get_owner() {
        return (String) values.get("_owner");
    }

    public void set_owner(String owner) {
        values.put("_owner", owner);
    }

    public String get_ownerLowerCase() {
        return (String) values.get("_ownerLowerCase");
    }

    public void set_ownerLowerCase(String ownerLowerCase) {
        values.put("_ownerLowerCase", ownerLowerCase);
    }

    public Boolean get_deleted() {
        return (Boolean) values.get("_deleted");
    }

    public void set_deleted(Boolean deleted) {
        values.put("_deleted", deleted);
    }

    public Integer get_lastDataRevision() {
        return (Integer) values.get("_lastDataRevision");
    }

    public void set_lastDataRevision(Integer lastDataRevision) {
        values.put("_lastDataRevision", lastDataRevision);
    }

    public String get_path() {
        return (String) values.get("_path");
    }

    public void set_path(String path) {
        values.put("_path", path);
    }

    public String get_restName() {
        return (String) values.get("_restName");
    }

    public void set_restName(String restName) {
        values.put("_restName", restName);
    }

    public Boolean get_cached() {
        return (Boolean) values.get("_cached");
    }

    public void set_cached(Boolean cached) {
        values.put("_cached", cached);
    }

    public Boolean get_binary() {
        return (Boolean) values.get("_binary");
    }

    public void set_binary(Boolean binary) {
        values.put("_binary", binary);
    }

    public String get_originUrl() {
        return (String) values.get("_originUrl");
    }

    public void set_originUrl(String originUrl) {
        values.put("_originUrl", originUrl);
    }

    public String get_domainId() {
        return (String) values.get("_domainId");
    }

    public void set_domainId(String domainId) {
        values.put("_domainId", domainId);
    }

    public String get_artifactSdmName() {
        // This value is the key of getArtifactDescriptor's lookup; changing it changes which
        // descriptor setProperty and isPropertyInitialized check against.
        return (String) values.get("_artifactSdmName");
    }

    public void set_artifactSdmName(String artifactSdmName) {
        values.put("_artifactSdmName", artifactSdmName);
    }

    public String get_modelId() {
        return (String) values.get("_modelId");
    }

    public void set_modelId(String modelId) {
        values.put("_modelId", modelId);
    }

    /**
     * The file extension of the artifact's data, such as ".xml".
     */
    public String get_dataFormat() {
        return (String) values.get("_dataFormat");
    }

    public void set_dataFormat(String dataFormat) {
        values.put("_dataFormat", dataFormat);
    }

    /**
     * The format of the artifact's extensions stream.
     */
    public String get_extensionDataFormat() {
        return (String) values.get("_extensionDataFormat");
    }

    public void set_extensionDataFormat(String extensionDataFormat) {
        values.put("_extensionDataFormat", extensionDataFormat);
    }
}
