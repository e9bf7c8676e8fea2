/*
 * Full-name element split at its last space: "A B C" gives first name "A B" and last name "C",
 * while a name without a space gives "UNK" and the whole value.
 */
package com.jalriren.controls.ELD.DataDictionary;

public class FullName extends DataElementString {

    private int nameDelPos = -1; // delimiter position

    public FullName() {}

    public FullName(String name) {
        setValue(name);
    }

    /**
     * The position is found on the first call, from the value at that time, and reused afterwards;
     * -1 means both "not yet searched" and "no space", so a name without a space is searched again
     * on every call.
     */
    private int nameDelPosGetter() {
        if(nameDelPos == -1) {
            nameDelPos = value.lastIndexOf(" ");
        }
        return nameDelPos;
    }
    public String firstNameGetter() {
        int space_pos = nameDelPosGetter();

        return space_pos != -1 ? value.substring(0, space_pos ) : "UNK";
    }

   public String lastNameGetter() {
       int space_pos = nameDelPosGetter();

      return space_pos != -1 ?  value.substring(space_pos+1) : value;
    }
}
