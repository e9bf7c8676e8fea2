/*
 * Bundles one OBD reading and one location fix under a single timestamp, together with motion and
 * OBD-connection flags. Both constructors run init, which creates the two sub-objects when absent
 * and gives each the same ts, so the getters dereference them without null checks. clone and copy
 * move values through the sub-objects' own copy methods, and totalMileageChange subtracts the
 * odometer readings of two snapshots.
 */
package com.jalriren.controls.singleton;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.text.NumberFormat;

public class StampData extends TimedData implements Serializable {
    public OBDTimedData obdTimedData;
    public LocationTimedData locationData;
    public boolean inMotion;
    public boolean obdConnected;


    private void initLocationData(long ts) {
        if (locationData == null) {
            locationData = new LocationTimedData(ts);
        } else {
            locationData.updateTimestamp(ts);
        }
    }

    private void initObdTimedData(long ts) {
        if (obdTimedData == null) {
            obdTimedData = new OBDTimedData(ts);
        } else {
            obdTimedData.updateTimestamp(ts);
        }
    }

    /**
     * The outer timestamp and both sub-objects receive the same raw ts, which keeps the three in
     * step.
     */
    private void init(long ts) {
        updateTimestamp(ts);
        initLocationData(ts);
        initObdTimedData(ts);
    }

    public StampData() {
        init(0);
    }

    public StampData(long ts) {
        init(ts);
    }

    public long totalMileageMeterGetter() {
        return obdTimedData.totalMileageMeter;
    }

    public int accuMileageMeterGetter() {
        return obdTimedData.accuMileageMeter;
    }

    public double latGetter() {
        return locationData.lat;
    }

    public double lngGetter() {
        return locationData.lng;
    }

    public int rpmGetter() {
        return obdTimedData.rpm;
    }

    public int speedGetter() {
        return obdTimedData.speedKmHrX10;
    }

    public String simpleLocDescGetter() {
        return SingletonCoordinator.locDespByGeoConverter(latGetter(), lngGetter());
    }

    /**
     * The pattern "#0.00" keeps two decimals and at least one integer digit, so lat 37.4219 and
     * lng -122.0841 give " lat:37.42, lng:-122.08".
     */
    public String locDescGetter() {
        NumberFormat formatter = new DecimalFormat("#0.00");
        return " lat:" + formatter.format(latGetter()) +
                ", lng:" + formatter.format(lngGetter());
    }

    @Override
    public StampData clone() {
        // Building through the ts constructor makes sure both sub-objects exist before their copy
        // calls.
        StampData new_sd = new StampData(ts);
        new_sd.obdTimedData.copy(obdTimedData);
        new_sd.locationData.copy(locationData);
        new_sd.inMotion = inMotion;
        return new_sd;
    }

    /**
     * Copies into the existing sub-objects instead of replacing them, so references already held
     * to this instance's obdTimedData and locationData stay valid. The sub-objects of another must
     * be non-null.
     */
    public void copy(StampData another) {
        updateTimestamp(another.ts);
        obdTimedData.copy(another.obdTimedData);
        locationData.copy(another.locationData);
        inMotion = another.inMotion;
    }

    /**
     * Positive when this snapshot's odometer is ahead, for example 120500 here minus 120000 in
     * another gives 500. A null argument yields 0.
     */
    public long totalMileageChange(StampData another) {
        return another != null ? totalMileageMeterGetter() - another.totalMileageMeterGetter() : 0;
    }
}
