/*
 * Last-name text element that both constructors limit, through init, to 2 to 30 characters.
 */
package com.jalriren.controls.ELD.DataDictionary;

public class LastName extends DataElementString {

    public LastName() { init();}
    public LastName(String name) {  init(); setValue(name);}

    private void init() {
        minSize = 2;
        maxSize = 30;
    }
}
