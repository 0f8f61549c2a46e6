package com.hp.systinet.platform.persistence;

import com.hp.systinet.repository.sdm.ArtifactBase;

import org.apache.xmlbeans.XmlCursor;

/**
 * Next generation SDM (subpart <code>com.hp.systinet.repository.sdm</code>) can not directly store itself into persistence
 * layer, it's a job of conversion mechanism (<code>from,toArtifact</code> methods in <code>ArtifactFactory</code>).
 * Unfortunatelly old "acl" module does not use NGSDM and thus has to use old SDM. It is actually capable
 * of storing NGSDM, but requires legacy XML. Such a legacy XML can be obtained using this interface implementation.
 * <p/>
 * The conversion process depends on <em>acl</em> module and thus needs to be implementtd inside <em>acl</em> extension.
 */
public interface PersistenceArtifactXmlConvertor {

  /**
   * Generates cursor holding legacy Xml respresentation from artifact specified in parameter
   * <code>ngArtifact</code>.
   *
   * @param ngArtifact artifact that needs to be converter to legacy representation
   * @return an XmlCursor to legacy representation. Might be {@code null}
   */
  XmlCursor ngArtifact2LegacyXml(ArtifactBase ngArtifact);
}
