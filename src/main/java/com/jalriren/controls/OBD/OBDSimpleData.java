/*
 * Serializable snapshot of one simple OBD reading that formats itself for display. Raw values are
 * stored as received and offsets are applied only by the getters; a time of zero marks the
 * snapshot as empty.
 */
package com.jalriren.controls.OBD;

import com.jalriren.rules.TimeUtl;

import java.io.Serializable;

public class OBDSimpleData implements Serializable {
    long time;
    int voltage;
    /**
     * Starts at -1 until a reading supplies an odometer value.
     */
    int odometer = -1;
    int speed;
    int temprature;
    int rpm;
    int throttle;
    int loading;
    int fuleEconomy;
    int MAF;


    @Override
    public String toString() {
        return "OBDSimpleData [ timestamp = " + time + ",speed=" + speed + ",rpm= " + rpm
                +",voltage=" + voltage + ",temprature=" + temprature + ",odometer=" + odometer + ",fuleEconomy=" + fuleEconomy + "]";
    }

    public String buildTimeMsg() {
        return TimeUtl.getDateStrFromUTCSec(time);
    }

    public  boolean dataIsEmpty() { return time == 0; }

    public String buildMsg() {
        return "dist: " +  getOdometer()
                + "km, speed: " + getSpeed()
                + " km/h, RPM: " + getRpm()
                + ", vtg:" + buildStrVtg()
                + ", temp:" + getTemprature() + "\u00B0";
    }

    public String buildFullMag() {
        return "@" +  buildTimeMsg()
                + " " + buildMsg();

    }

    public long getTime() {
        return time;
    }

    public int getOdometer() {
        return odometer;
    }

    public int getSpeed() {
        return speed;
    }

    public int getTemprature()  {
        // The raw value carries an offset of 40, so a raw 130 is shown as 90.
        return temprature - 40;
    }

    final String DEGREE = "\u00B0";


    public int getVoltage() {
        return voltage;
    }

    public String buildStrVtg() {
        // convertVoltage adds 100 and the result is printed in tenths: raw 30 becomes 130, shown
        // as "13.0v".
        return "" + convertVoltage()/10 + "." + convertVoltage()%10 + "v";
    }
    public int convertVoltage() {
        return voltage+100;
    }


    public int getRpm() {
        return rpm;
    }

    /**
     * Copies only time, odometer, voltage, rpm and speed; the other fields keep their values, and
     * a null argument changes nothing.
     */
    public void clone(OBDSimpleData another) {
        if (another != null) {
            this.time = another.time;
            this.odometer = another.odometer;
            this.voltage = another.voltage;
            this.rpm = another.rpm;
            this.speed = another.speed;
        }
    }
}
