package com.hp.systinet.repository.sdm.desc;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.Validate;

/**
 * Describes an artifact type: its SDM name, the model it belongs to ("public" or "sys"), whether
 * it is abstract, the class of its artifacts and all its properties, system ones included.
 */
public class ArtifactDescriptor {

    private final String artifactSdmName;
    private final String modelId;
    private final Class<?> artifactClass;
    private final boolean abstractType;
    private final Map<String, PropertyDescriptor> properties = new LinkedHashMap<String, PropertyDescriptor>();

    /**
     * @param superType the descriptor whose properties this type inherits, or null
     */
    public ArtifactDescriptor(String artifactSdmName, String modelId, Class<?> artifactClass, boolean abstractType,
            ArtifactDescriptor superType, PropertyDescriptor... ownProperties) {
        Validate.notEmpty(artifactSdmName);
        Validate.notNull(artifactClass);
        this.artifactSdmName = artifactSdmName;
        this.modelId = modelId;
        this.artifactClass = artifactClass;
        this.abstractType = abstractType;
        if (superType != null) {
            properties.putAll(superType.properties);
        }
        for (PropertyDescriptor pd : ownProperties) {
            properties.put(pd.getSdmName(), pd);
        }
    }

    public String getArtifactSdmName() {
        return artifactSdmName;
    }

    public String getModelId() {
        return modelId;
    }

    public Class<?> getArtifactClass() {
        return artifactClass;
    }

    public boolean isAbstract() {
        return abstractType;
    }

    public List<PropertyDescriptor> enumerateProperties() {
        return Collections.unmodifiableList(new ArrayList<PropertyDescriptor>(properties.values()));
    }

    /**
     * @param inverseSide true for the relations stored under another type's property, false for
     *                    the relations this type stores
     */
    public List<PropertyDescriptor> enumerateRelations(boolean inverseSide) {
        List<PropertyDescriptor> relations = new ArrayList<PropertyDescriptor>();
        for (PropertyDescriptor pd : properties.values()) {
            if (pd.isRelationship() && pd.isInverseSide() == inverseSide) {
                relations.add(pd);
            }
        }
        return relations;
    }

    /**
     * @return the property's descriptor, or null when the type has no such property
     */
    public PropertyDescriptor getPropertyDescriptor(String name) {
        return properties.get(name);
    }

    public boolean isPropertyDefined(String name) {
        return properties.containsKey(name);
    }

    /**
     * Links each relation of this type to its inverse property found among the given types.
     */
    public void resolveInverses(Map<String, ArtifactDescriptor> descriptors) {
        for (PropertyDescriptor pd : properties.values()) {
            if (pd.getInverse() != null) {
                String[] parts = pd.getInverse().split("\\.");
                pd.setInversePropertyDescriptor(descriptors.get(parts[0]).getPropertyDescriptor(parts[1]));
            }
        }
    }
}
