// Stands in for com.grum.geocalc (GeoCalc 0.5.x, not served by Maven Central): a coordinate given
// in decimal degrees.
package com.grum.geocalc;

public class DegreeCoordinate extends Coordinate {

    public DegreeCoordinate(double decimalDegrees) {
        this.decimalDegrees = decimalDegrees;
    }
}
