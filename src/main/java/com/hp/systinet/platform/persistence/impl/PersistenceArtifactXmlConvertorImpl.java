/*
 * Implements PersistenceArtifactXmlConvertor by delegating conversion of an artifact to legacy XML
 * to an injected ArtifactXmlConvertor. The delegate is exposed as the artifactXmlConvertor
 * property, although the field has a different name, and must be set before conversion is called.
 */
package com.hp.systinet.platform.persistence.impl;

import com.hp.systinet.platform.bc.runtime.ArtifactXmlConvertor;
import com.hp.systinet.platform.persistence.PersistenceArtifactXmlConvertor;
import com.hp.systinet.repository.sdm.ArtifactBase;

import org.apache.xmlbeans.XmlCursor;

public class PersistenceArtifactXmlConvertorImpl implements PersistenceArtifactXmlConvertor {

	private ArtifactXmlConvertor ngArtifactToLegacyXmlConvertor;
	/* (non-Javadoc)
	 * @see com.hp.systinet.platform.persistence.PersistenceArtifactXmlConvertor#ngArtifact2LegacyXml(com.hp.systinet.repository.sdm.ArtifactBase)
	 */
	public XmlCursor ngArtifact2LegacyXml(ArtifactBase ngArtifact) {
		// Passes the artifact straight through; with no delegate set this throws
		// NullPointerException.
		return ngArtifactToLegacyXmlConvertor.ngArtifact2LegacyXml(ngArtifact);
	}
	/**
	 * Get ngArtifactToLegacyXmlConvertor
	 * @return the ngArtifactToLegacyXmlConvertor
	 */
	public ArtifactXmlConvertor getArtifactXmlConvertor() {
		return ngArtifactToLegacyXmlConvertor;
	}
	/**
	 * Set ngArtifactToLegacyXmlConvertor.
	 * @param ngArtifactToLegacyXmlConvertor the ngArtifactToLegacyXmlConvertor to set
	 */
	public void setArtifactXmlConvertor(ArtifactXmlConvertor ngArtifactToLegacyXmlConvertor) {
		// Replaces the delegate used by every later conversion call.
		this.ngArtifactToLegacyXmlConvertor = ngArtifactToLegacyXmlConvertor;
	}

}
