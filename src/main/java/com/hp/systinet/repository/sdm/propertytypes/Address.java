/*
 * Postal address value made of a list of street lines and four text fields. nullToEmptyString
 * fills only the four text fields and leaves the lines alone. clone builds new lines that carry
 * only the text of each original line, never its id.
 */
package com.hp.systinet.repository.sdm.propertytypes;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import com.hp.systinet.repository.sdm.properties.PropertyValidator;
import com.hp.systinet.repository.sdm.properties.SinglePropertyValue;

/**
 * A postal address: street lines, city, postal code, state or province and country.
 */
public class Address extends SinglePropertyValue implements PropertyValidator {

    private static final long serialVersionUID = 1L;

    /**
     * Starts empty, but setAddressLines accepts null, which is why clone checks for it.
     */
    private List<AddressLine> addressLines = new ArrayList<AddressLine>();
    private String city;
    private String postalCode;
    private String stateProvince;
    private String country;

    /**
     * One line of an address, stored as a row of its own.
     */
    public static class AddressLine implements Serializable {

        private static final long serialVersionUID = 1L;

        /**
         * Row identity of the line. The Address clone does not carry it over.
         */
        private Long id;
        private String value;

        public AddressLine() {
        }

        public AddressLine(String value) {
            this.value = value;
        }

        public Long getId() {
            return id;
        }

        public void setId(Long id) {
            this.id = id;
        }

        public String getValue() {
            return value;
        }

        public void setValue(String value) {
            this.value = value;
        }
    }

    public List<AddressLine> getAddressLines() {
        return addressLines;
    }

    public void setAddressLines(List<AddressLine> addressLines) {
        this.addressLines = addressLines;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getPostalCode() {
        return postalCode;
    }

    public void setPostalCode(String postalCode) {
        this.postalCode = postalCode;
    }

    public String getStateProvince() {
        return stateProvince;
    }

    public void setStateProvince(String stateProvince) {
        this.stateProvince = stateProvince;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    /**
     * Only city, postal code, state and country change. The address lines and their values may
     * still be null afterwards.
     */
    public void nullToEmptyString() {
        city = city == null ? "" : city;
        postalCode = postalCode == null ? "" : postalCode;
        stateProvince = stateProvince == null ? "" : stateProvince;
        country = country == null ? "" : country;
    }

    @Override
    public Address clone() {
        // super.clone is shallow: it copies the four immutable strings and the list reference, and
        // that reference is replaced next.
        Address copy = (Address) super.clone();
        // A fresh list, so the copy never shares lines with the original. A null list in the
        // original becomes an empty one here.
        copy.addressLines = new ArrayList<AddressLine>();
        if (addressLines != null) {
            for (AddressLine line : addressLines) {
                // Only the text is copied, so the new line's id stays null.
                copy.addressLines.add(new AddressLine(line.getValue()));
            }
        }
        return copy;
    }
}
