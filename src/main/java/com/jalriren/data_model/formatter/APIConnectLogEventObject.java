/*
 * Holds one log event as the formatter sends it: date and creationDate are epoch milliseconds, and
 * position, odometer, speed and fuel values are copied as they stand.
 */
package com.jalriren.data_model.formatter;

public class APIConnectLogEventObject {

    public long date;
    public long creationDate;
    public String name;
    public String subStateName;
    public String comment;
    public long odo;
    public int rpm;
    public int spd;
    public String wifiStatus;
    public String fuelType;
    public Integer fuelAmount;
    public String fuelUnit;
    public double lat;
    public double lng;
    public String locDesp;
    public double distanceUnit;
    public double engineHour;
}
