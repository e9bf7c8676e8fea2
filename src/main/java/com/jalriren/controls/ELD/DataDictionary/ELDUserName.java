/*
 * Holds a user name bounded to 4 to 60 characters; until it is replaced, it defaults to the
 * class's fully qualified name followed by " Unknown".
 */
package com.jalriren.controls.ELD.DataDictionary;

public class ELDUserName extends DataElementString {
    private void init(){
        minSize=4;
        maxSize=60;
        setValue(ELDUserName.class.getName()+" Unknown");
    }
    public ELDUserName() {
        init();
    }

    public ELDUserName(String username){
        init();
        setValue(username);
    }
}
