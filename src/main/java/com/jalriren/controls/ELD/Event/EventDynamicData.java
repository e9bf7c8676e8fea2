/*
 * Plain holder for per-event changing values: mileage, engine hours, position, location text,
 * diagnostic flags and comment; no behavior.
 */
package com.jalriren.controls.ELD.Event;

public class EventDynamicData {
	int totalMiles;
	int accumulatedMiles;
	float totalEngineHours;
	float elapsedEngineHours;
	float latitude;
	float longitude;
	String driverLocationDescription;
	int distanceSinceLastValidCoorinates;
	boolean malfunctionIndicatorStatus;
	int dataDiagnosticEventIndicatorStatus;
		char malfunctionDiagnosticCode;
	String comment;
}
