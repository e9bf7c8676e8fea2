/*
 * First-name text element that both constructors limit, through init, to 2 to 30 characters.
 */
package com.jalriren.controls.ELD.DataDictionary;

public class FirstName extends DataElementString {

    public FirstName() { init();}

    public FirstName(String name) { init(); setValue(name);}
    private void init() {
        minSize = 2;
        maxSize = 30;
    }
}
