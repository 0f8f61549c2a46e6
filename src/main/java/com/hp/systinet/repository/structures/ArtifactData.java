package com.hp.systinet.repository.structures;

import java.io.InputStream;

/**
 * Binary data carried by an artifact, with its MIME content type.
 */
public interface ArtifactData {

    /**
     * @return the MIME type of the data, or null if unknown
     */
    String getContentType();

    /**
     * @return the data, or null if there is none
     */
    InputStream getInputStream();
}
