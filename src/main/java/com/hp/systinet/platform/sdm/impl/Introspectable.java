package com.hp.systinet.platform.sdm.impl;

/**
 * An artifact that shows its property values to an introspector.
 */
public interface Introspectable {

    void inspect(ArtifactIntrospectorAdapter introspector);
}
