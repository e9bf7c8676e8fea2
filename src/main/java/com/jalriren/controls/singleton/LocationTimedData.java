/*
 * Holds a timestamped location sample (latitude, longitude, speed and distance deltas) built on
 * TimedData.
 */
package com.jalriren.controls.singleton;

public class LocationTimedData extends TimedData {
    public double lat;
    public double lng;
    public float speed;

    public int distDelta;
    public int maxDistDelta;

    public LocationTimedData(long ts)
    {
        super(ts);
    }
    public LocationTimedData()
    {
        super(0L);
    }
    /**
     * Copies the timestamp and all fields except distDelta, which keeps its current value.
     */
    public void copy(LocationTimedData another)
    {
        updateTimestamp(another.ts);

        this.lat=another.lat;
        this.lng=another.lng;
        this.speed=another.speed;
        this.maxDistDelta=another.maxDistDelta;
    }
}
