/*
 * Decides which property names to handle on an artifact. Two shared presets pick either all
 * non-system properties or all relationship properties from a descriptor, and other selectors list
 * names directly. evaluatePropertiesNames expands a selector against an ArtifactDescriptor into an
 * ordered list without duplicates, and merge combines two selectors.
 */
package com.hp.systinet.repository.structures;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import com.hp.systinet.repository.sdm.desc.ArtifactDescriptor;
import com.hp.systinet.repository.sdm.desc.PropertyDescriptor;

/**
 * Selects the properties of an artifact to read or write: all non-system properties, the
 * relations, or explicitly named properties, which are returned as named, unfiltered.
 */
public class ArtifactPartSelector {

    /**
     * Shared constants. Their name sets are never changed, because merge and
     * evaluatePropertiesNames copy the names instead of modifying them.
     */
    public static final ArtifactPartSelector ALL_PROPERTIES = new ArtifactPartSelector(true, false, new LinkedHashSet<String>());

    public static final ArtifactPartSelector RELATIONS = new ArtifactPartSelector(false, true, new LinkedHashSet<String>());

    private final boolean allProperties;
    private final boolean relations;
    private final Set<String> names;

    private ArtifactPartSelector(boolean allProperties, boolean relations, Set<String> names) {
        this.allProperties = allProperties;
        this.relations = relations;
        this.names = names;
    }

    public ArtifactPartSelector(String... names) {
        this(Arrays.asList(names));
    }

    public ArtifactPartSelector(List<String> names) {
        // The LinkedHashSet keeps first-seen order and drops duplicates, so ("a", "b", "a")
        // becomes [a, b].
        this(false, false, new LinkedHashSet<String>(names));
    }

    public List<String> evaluatePropertiesNames(ArtifactDescriptor descriptor) {
        Set<String> result = new LinkedHashSet<String>();
        if (allProperties || relations) {
            for (PropertyDescriptor pd : descriptor.enumerateProperties()) {
                // With allProperties set, the filter keeps non-system properties; otherwise
                // relations is set and the filter keeps relationships. A merged selector with both
                // flags uses only the non-system filter, so it drops relationships that are system
                // properties.
                if (allProperties ? !pd.isSystemProperty() : pd.isRelationship()) {
                    result.add(pd.getPropertyName());
                }
            }
        }
        // Named properties come after the descriptor's and are added even when they are system
        // properties or are not in the descriptor at all.
        result.addAll(names);
        return new ArrayList<String>(result);
    }

    /**
     * A selector of what this one or the other one selects.
     */
    public ArtifactPartSelector merge(ArtifactPartSelector other) {
        Set<String> union = new LinkedHashSet<String>(names);
        union.addAll(other.names);
        return new ArtifactPartSelector(allProperties || other.allProperties, relations || other.relations, union);
    }
}
