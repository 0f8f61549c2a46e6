/*
 * Typed view of a contact artifact: its postal address is read and written through the inherited
 * getValue and setValue under the key "address".
 */
package com.hp.systinet.repository.sdm.generated.artifacts;

import com.hp.systinet.platform.sdm.impl.ArtifactBaseImpl;
import com.hp.systinet.repository.sdm.propertytypes.Address;

/**
 * Artifact of the SDM type contact.
 */
public class ContactArtifact extends ArtifactBaseImpl {

    private static final long serialVersionUID = 1L;

    public Address getAddress() {
        // The cast throws ClassCastException if a value of another type was stored under this key.
        return (Address) getValue("address");
    }

    public void setAddress(Address address) {
        setValue("address", address);
    }
}
