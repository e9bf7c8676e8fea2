/*
 * Holds a distance in meters and a compass direction relative to a reference center. setBearing
 * turns a bearing in degrees into one of sixteen compass points, and toString renders whole miles
 * with that direction; the direction stays BLANK until setBearing runs.
 */
package com.jalriren.controls.ELD.check;

public class GeoLoc {
    public enum DIRECTION_CODE{
        BLANK,
        N,
        NNE,
        NE,
        ENE,
        E,
        ESE,
        SE,
        SSE,
        S,
        SSW,
        SW,
        WSW,
        W,
        WNW,
        NW,
        NNW

    }
    DIRECTION_CODE direction;
    int dist;
    double bearing;

    private int meterToMile() {
        // Integer division truncates: 3000 meters gives 1 mile and 1500 meters gives 0.
        return dist / METER_PER_MILE;
    }

    public GeoLoc(int dist ,DIRECTION_CODE direction) {
        this.direction = direction;
        this.dist = dist;
    }

    public boolean nearThan(GeoLoc another) {
        // A null other counts as farther away, and equal distances count as near.
        return another == null ? true : another.dist >= this.dist;
    }

    static int METER_PER_MILE = 1609;

    public void setDist(int dist) {
        this.dist = dist;
    }

    @Override
    public String toString() {
        // Under one whole mile the text is a single space and the direction is left out.
        return meterToMile() == 0 ? " " :  meterToMile() + "mi " + this.direction;
    }

    public void setBearing(double bearing) {
        DIRECTION_CODE[] dirList = {DIRECTION_CODE.N, DIRECTION_CODE.NNE, DIRECTION_CODE.NE,
                DIRECTION_CODE.ENE, DIRECTION_CODE.E, DIRECTION_CODE.ESE, DIRECTION_CODE.SE,
                DIRECTION_CODE.SSE, DIRECTION_CODE.S, DIRECTION_CODE.SSW, DIRECTION_CODE.SW,
                DIRECTION_CODE.WSW, DIRECTION_CODE.W, DIRECTION_CODE.WNW, DIRECTION_CODE.NW,
                DIRECTION_CODE.NNW};
        // shift by half a sector so each 22.5 degree slice is centered on its direction
        double b = bearing + 11.25;
        // Only one wrap is applied, so the index stays inside the array only for bearings above
        // -33.75 and below 708.75; a bearing of 355 wraps to 6.25 and gives N.
        if (b >= 360)
            b = b - 360;
        // For example, a bearing of 100 becomes 111.25, which gives index 4 in dirList (E).
        int i  = (int) (b / 22.5);
        this.direction = dirList[i];
    }
}
