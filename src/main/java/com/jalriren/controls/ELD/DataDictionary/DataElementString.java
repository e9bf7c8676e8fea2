/*
 * Renders a String value within minSize and maxSize: short values get dashes on the left, long
 * ones are cut, and a maxSize of 0 disables both. It also offers a null-aware emptiness check and
 * a case-insensitive comparison.
 */
package com.jalriren.controls.ELD.DataDictionary;

public class DataElementString extends DataElement<String> {
    @Override


    public String toString(){
        // This check runs before the null check, so an unbounded null value comes back as null
        // rather than "".
        if(maxSize==0) // No size limits set
            return value;
        if(value==null)
            return "";
        if(value.length()<minSize) {

            // Example: minSize 4 and value "AB" need 2 dashes, which gives "--AB".
            int need_to_add=minSize-value.length();
            String ret="";
            for(;need_to_add>0;need_to_add--)
                ret+="-";
            return ret+value;
        }
        if(value.length()>maxSize) // Cut to the maximum size
            return value.substring(0,maxSize);

        return value;
    }

    public DataElementString(){

    }

    public boolean strIsEmpty(){
        return value == null || value.isEmpty();
    }

    public DataElementString(String val) {
        setValue(val);
    }

    public boolean equalsIgnoreCase(String str_to_comp){
        // Two nulls count as equal, and a null value never equals a non-null string.
        if ( value == null )
            return (str_to_comp == null);
        return this.value.equalsIgnoreCase( str_to_comp );

    } // equalsIgnoreCase
}
