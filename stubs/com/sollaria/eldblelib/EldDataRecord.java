package com.sollaria.eldblelib;

import java.util.Date;

/**
 * Stand-in for the BLE ELD device library's live data record (the library is not published).
 * Line: "Data: gpsTime,latitude,longitude,vin,engineState,rpm,speed,odometer,tripDistance,
 * engineHours,voltage,firmwareVersion", gpsTime in Unix seconds, speed in km/h, distances in km.
 * A number that is missing or does not parse reads -1.0 (-1 for the engine state); a GPS time
 * that does not parse reads as the epoch.
 */
public class EldDataRecord extends EldBroadcast {
    private Date gpsDateTime;
    private double lattitude;
    private double longitude;
    private String vin;
    private int engineState;
    private double rpm;
    private double speed;
    private double odometer;
    private double tripDistance;
    private double engineHours;
    private double voltage;
    private String firmwareVersion;

    public Date getGpsDateTime() {
        return gpsDateTime;
    }

    public double getLattitude() {
        return lattitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public String getVin() {
        return vin;
    }

    public int getEngineState() {
        return engineState;
    }

    public double getRpm() {
        return rpm;
    }

    public double getSpeed() {
        return speed;
    }

    public double getOdometer() {
        return odometer;
    }

    public double getTripDistance() {
        return tripDistance;
    }

    public double getEngineHours() {
        return engineHours;
    }

    public double getVoltage() {
        return voltage;
    }

    public String getFirmwareVersion() {
        return firmwareVersion;
    }

    EldDataRecord() {
        gpsDateTime = new Date(0);
        lattitude = -1.0;
        longitude = -1.0;
        vin = "";
        engineState = -1;
        rpm = -1.0;
        speed = -1.0;
        odometer = -1.0;
        tripDistance = -1.0;
        engineHours = -1.0;
        voltage = -1.0;
        firmwareVersion = "";
    }

    EldDataRecord(String broadcastData) {
        super(broadcastData);
        if (this.getRecType() == EldBroadcastTypes.ELD_DATA_RECORD) {
            String[] dataList = fieldsOf(broadcastData);
            gpsDateTime = new Date(Math.max(longField(dataList, 0), 0) * 1000);
            lattitude = doubleField(dataList, 1);
            longitude = doubleField(dataList, 2);
            vin = dataList.length > 3 ? dataList[3] : "";
            engineState = (int) longField(dataList, 4);
            rpm = doubleField(dataList, 5);
            speed = doubleField(dataList, 6);
            odometer = doubleField(dataList, 7);
            tripDistance = doubleField(dataList, 8);
            engineHours = doubleField(dataList, 9);
            voltage = doubleField(dataList, 10);
            firmwareVersion = dataList.length > 11 ? dataList[11] : "";
        }
    }
}
