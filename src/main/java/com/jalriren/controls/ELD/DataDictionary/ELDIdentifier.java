/*
 * Holds a six-character identifier; shorter values are padded with dashes and longer ones are cut
 * to six characters.
 */
package com.jalriren.controls.ELD.DataDictionary;

public class ELDIdentifier extends DataElementString {
    private void init(){
        minSize=6;
        maxSize=6;
    }
    public ELDIdentifier() {
        init();
    }

    public ELDIdentifier(String value){
        init();
        setValue(value);
    }
}
