/*
 * String element for the shipping document; the no-argument constructor sets no value.
 */
package com.jalriren.controls.ELD.DataDictionary;

public class ShippingDocumentNumber extends DataElementString {

    public ShippingDocumentNumber() {

    }

    public ShippingDocumentNumber(String doc) {
        setValue(doc);
    }
}
