/*
 * Generic base for data dictionary values: a public value plus minSize and maxSize bounds, which
 * stay 0 unless a subclass sets them and which only subclasses interpret.
 */
package com.jalriren.controls.ELD.DataDictionary;

import java.io.Serializable;

public class DataElement <valueClass> implements Serializable{
    public valueClass value;

    protected int minSize;
    protected int maxSize;

    public void setValue ( valueClass value ) {
        this.value = value;
    } // setValue


    public String toString(){
        return null;
    }

    protected boolean isValid () {
        return true;
    } // isValid


} // DataElement
