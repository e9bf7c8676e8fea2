/*
 * Holds an authentication value string bounded to 16 to 32 characters; both constructors set the
 * bounds through init.
 */
package com.jalriren.controls.ELD.DataDictionary;

public class ELDAuthenticationValue extends DataElementString {
    public ELDAuthenticationValue() {

        init();
    }

    public ELDAuthenticationValue(String value) {
        init();
        setValue(value);
    }


    private void init(){
        minSize = 16;
        maxSize = 32;
    }
}
