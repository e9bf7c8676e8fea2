/*
 * Holds a registration ID; both constructors fix both bounds at 4, so any non-null value renders
 * as exactly four characters.
 */
package com.jalriren.controls.ELD.DataDictionary;

public class ELDRegistrationID extends DataElementString {
     public ELDRegistrationID() {
        init();
    }

    public ELDRegistrationID(String id) {
        init();
        setValue(id);
    }

    private void init(){
        minSize = 4;
        maxSize=4;
    }
}
