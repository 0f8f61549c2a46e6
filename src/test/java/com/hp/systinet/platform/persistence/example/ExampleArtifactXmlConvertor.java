package com.hp.systinet.platform.persistence.example;

import org.apache.xmlbeans.XmlCursor;
import org.apache.xmlbeans.XmlObject;

import com.hp.systinet.platform.bc.runtime.ArtifactXmlConvertor;
import com.hp.systinet.repository.sdm.ArtifactBase;

/**
 * The caller's convertor in the example: an artifact's legacy XML names its type and uuid.
 */
public class ExampleArtifactXmlConvertor implements ArtifactXmlConvertor {

    public XmlCursor ngArtifact2LegacyXml(ArtifactBase artifact) {
        XmlCursor cursor = XmlObject.Factory.newInstance().newCursor();
        cursor.toNextToken();
        cursor.beginElement(artifact.get_artifactSdmName());
        cursor.insertAttributeWithValue("uuid", artifact.get_uuid().toString());
        cursor.toStartDoc();
        return cursor;
    }
}
