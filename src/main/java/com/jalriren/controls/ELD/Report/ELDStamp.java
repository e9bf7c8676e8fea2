/*
 * Plain holder for engine-time, distance, coordinate and motion readings.
 */
package com.jalriren.controls.ELD.Report;

public class ELDStamp {

	public long accumEnSec, totalEnSec;
	public int accumMeters, maxDistChangeMeters;
	public long totalMeters;
	public double lat, lng;
	public boolean inMotion;
}
