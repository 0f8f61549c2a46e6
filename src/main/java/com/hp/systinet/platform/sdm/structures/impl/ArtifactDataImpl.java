package com.hp.systinet.platform.sdm.structures.impl;

import com.hp.systinet.repository.structures.ArtifactData;

import java.io.InputStream;

/**
 * Plain holder of artifact data and its content type.
 */
public class ArtifactDataImpl implements ArtifactData {

    private InputStream inputStream;
    private String contentType;

    public ArtifactDataImpl() {
    }

    /**
     * @param inputStream the data, may be null
     * @param contentType the MIME type, may be null
     */
    public ArtifactDataImpl(InputStream inputStream, String contentType) {
        this.inputStream = inputStream;
        this.contentType = contentType;
    }

    public String getContentType() {
        return contentType;
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    public InputStream getInputStream() {
        return inputStream;
    }

    public void setInputStream(InputStream inputStream) {
        this.inputStream = inputStream;
    }
}
