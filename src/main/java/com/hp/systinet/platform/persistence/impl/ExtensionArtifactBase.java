/*
 * Plain holder for an extension artifact's uuid, local id, revision, present id and extension
 * content stream, exposed through underscore-named accessors with no logic or validation. Every
 * field starts null until set.
 */
package com.hp.systinet.platform.persistence.impl;

import com.hp.systinet.repository.sdm.properties.Uuid;

import java.io.InputStream;

public class ExtensionArtifactBase  {
	
	private Uuid _uuid;

	private Long _localId;

	private Long _revision;

	private Long _presentId;
    
    /**
     * Only stored and returned here; this class never reads or closes the stream, so whoever
     * supplies it keeps responsibility for closing it.
     */
    private InputStream _extensionStream; 

	public InputStream get_extensionStream(){
		return _extensionStream;
	}
	
	public void set_extensionStream(InputStream inputStream){
		_extensionStream = inputStream;
	}
	
    public Long get_localId(){
    	return _localId;
    }

    public void set_localId(Long id){
    	_localId = id;
    }

    public Long get_presentId(){
    	return _presentId;
    }

    public void set_presentId(Long id){
    	_presentId = id;
    }

	public Uuid get_uuid() {
		return _uuid;
	}

	public void set_uuid(Uuid _uuid) {
		this._uuid = _uuid;
	}

	public Long get_revision() {
		return _revision;
	}

	public void set_revision(Long _revision) {
		this._revision = _revision;
	}
    
}
