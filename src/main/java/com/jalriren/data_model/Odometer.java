/*
 * Pairs a start and an end odometer reading with a timestamp and a derived mileage, and orders
 * readings by start, then by end. totalMileage keeps its last set value until
 * calculateTotalMileage is called, because the constructor does not compute it.
 */
package com.jalriren.data_model;

import android.support.annotation.NonNull;

import com.jalriren.rules.TimeUtl;

import java.io.Serializable;

public class Odometer implements Serializable, Comparable<Odometer> {
    private long odoStart = 0;
    private long odoEnd = 0;
    private long totalMileage;
    private long date;

    public Odometer(long odoStart, long odoEnd) {
        this.odoStart = odoStart;
        this.odoEnd = odoEnd;
        this.date = TimeUtl.getUTCDate(0).getTime();
    }

    public long getTotalMileage() {
        return totalMileage;
    }

    public void setTotalMileage(long totalMileage) {
        this.totalMileage = totalMileage;
    }

    public long getDate() {
        return date;
    }

    public void setDate(long date) {
        this.date = date;
    }

    public long getOdoStart() {
        return odoStart;
    }

    public void setOdoStart(long odoStart) {
        this.odoStart = odoStart;
    }

    public long getOdoEnd() {
        return odoEnd;
    }

    public void setOdoEnd(long odoEnd) {
        this.odoEnd = odoEnd;
    }

    public void calculateTotalMileage() {
        // An end below the start yields 0 instead of a negative distance: 1000 to 1250 gives 250,
        // while 1250 to 1000 gives 0.
        if (odoEnd >= odoStart) {
            totalMileage = odoEnd - odoStart;
        } else {
            totalMileage = 0;
        }
    }

    @Override
    public int compareTo(@NonNull Odometer another) {
        // Orders by odoStart, then by odoEnd; date and totalMileage are ignored, so readings taken
        // at different times with the same values compare equal.
        if (another.odoStart == this.odoStart && another.odoEnd == this.odoEnd) {
            return 0;
        }
        if (this.odoStart != another.odoStart) {
            return this.odoStart < another.odoStart ? -1 : 1;
        }
        return this.odoEnd < another.odoEnd ? -1 : 1;
    }
}
