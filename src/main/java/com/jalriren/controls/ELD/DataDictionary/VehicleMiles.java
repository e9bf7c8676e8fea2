/*
 * Stores a distance in meters and prints it as truncated whole miles.
 */
package com.jalriren.controls.ELD.DataDictionary;

public class VehicleMiles extends DataElementNumber{// value held in meters, printed as whole miles
    public long meters;

    public VehicleMiles() {
        setValue(0);
    }
    public VehicleMiles(long meters) {
        setValue(meters);
        // meters matches the value only when the object is built here; toString reads value, not
        // meters.
        this.meters = meters;
    }
    @Override
    public String toString() {
        long meter = value.longValue();
        // Multiplying by 100 and then dividing by 160934 is the same as dividing by 1609.34; 5000
        // m gives 500000/160934 = 3 miles.
        int miles = (int) (meter*100/ 160934L);
        return  String.format("%d", miles);
    }
}
