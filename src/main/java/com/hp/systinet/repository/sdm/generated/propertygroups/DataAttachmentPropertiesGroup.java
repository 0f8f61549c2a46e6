package com.hp.systinet.repository.sdm.generated.propertygroups;

import com.hp.systinet.repository.sdm.propertytypes.NameUrlPair;

/**
 * Properties of artifacts that carry data: where the data lives and what it is.
 */
public interface DataAttachmentPropertiesGroup {

    String getContentType();

    NameUrlPair getOriginUrl();

    String getR_filename();

    String getLocation();
}
