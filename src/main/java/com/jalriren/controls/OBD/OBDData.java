/*
 * Plain public-field holder for engine, distance, speed and fuel readings, with no behavior of its
 * own.
 */
package com.jalriren.controls.OBD;

public class OBDData {
    public int rpm;
    public int engineLoad;
    public int engineFuelUsed;
    public int engineCoolantTemp;

    public long totalMeter;
    public long totalEnHrSec;
    public boolean cruiseOn;

    public int speedKmX10;
    public int fuelRateX10;
    public int engineFuleLevel;
    public int fuelEconomyX1000;
}
