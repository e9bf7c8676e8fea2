/*
 * Holds a component's number, its licence number and a hooked flag, and is serialized through a
 * private proxy that writeReplace creates and readResolve turns back into a fresh instance.
 * initWithTrailerInfo fills values from a map, and only keys that are present with non-null values
 * overwrite the current fields.
 */
package com.jalriren.data_model;

import java.io.Serializable;
import java.util.HashMap;

public class TruckTrailerComponent implements Serializable {
    private static final long serialVersionUID = -1213232073472123678L;

    private Object writeReplace() {
        return new TruckTrailerComponentProxy(this);
    }

    private static class TruckTrailerComponentProxy implements Serializable{
        /**
         * Same id as the outer class; the proxy's fields, not the outer class's, make up the
         * stream.
         */
        private static final long serialVersionUID = -1213232073472123678L;
        public String componentNumber;
        public String licenseNumber;
        public Boolean hooked = true;

        TruckTrailerComponentProxy() {

        }

        TruckTrailerComponentProxy(TruckTrailerComponent truckTrailerComponent) {
            this.componentNumber = truckTrailerComponent.componentNumber;
            this.licenseNumber = truckTrailerComponent.licenseNumber;
            this.hooked = truckTrailerComponent.hooked;
        }

        Object readResolve() {
            TruckTrailerComponent truckTrailerComponent = new TruckTrailerComponent();
            truckTrailerComponent.componentNumber = componentNumber;
            truckTrailerComponent.licenseNumber = licenseNumber;
            truckTrailerComponent.hooked = hooked;
            return truckTrailerComponent;
        }
    }    // end class TruckTrailerComponentProxy

    public String componentNumber;
    public String licenseNumber;
    /**
     * Starts as true; if null is stored here, isHooked and switchHooked throw NullPointerException
     * on unboxing.
     */
    public Boolean hooked = true;

    /**
     * Sets both strings to empty and leaves hooked unchanged; returns this so the call can be
     * chained after new.
     */
    public TruckTrailerComponent initialize(){
        this.componentNumber = "";
        this.licenseNumber = "";
        return this;
    }

    public boolean isHooked() {
        return hooked;
    }

    /**
     * Flips hooked and returns the new value.
     */
    public boolean switchHooked() {
        if(hooked){
            hooked = false;
        }else{
            hooked = true;
        }
        return hooked;
    }

    public void initWithTrailerInfo(HashMap<String, Object> foundTrailer) {
        if(foundTrailer.containsKey("componentNumber")&&
                foundTrailer.get("componentNumber")!=null){
            // A value of another type throws ClassCastException, which is not caught here, so the
            // keys after it are not applied.
            componentNumber = (String) foundTrailer.get("componentNumber");
        }
        if(foundTrailer.containsKey("licenseNumber")&&
                foundTrailer.get("licenseNumber")!=null){
            licenseNumber = (String) foundTrailer.get("licenseNumber");
        }
        if(foundTrailer.containsKey("hooked")&&
                foundTrailer.get("hooked")!=null){
            hooked = (Boolean) foundTrailer.get("hooked");
        }
    }
}
