package com.hp.systinet.platform.bc.runtime;

import com.hp.systinet.repository.sdm.ArtifactBase;

import org.apache.xmlbeans.XmlCursor;

/**
 * Converts artifacts to their legacy XML form. The implementation is handed in by the library's
 * caller.
 */
public interface ArtifactXmlConvertor {

    /**
     * @param artifact the artifact to convert
     * @return cursor over the legacy XML document of the artifact
     */
    XmlCursor ngArtifact2LegacyXml(ArtifactBase artifact);
}
