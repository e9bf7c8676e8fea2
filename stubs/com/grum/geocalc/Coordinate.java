// Stands in for com.grum.geocalc (GeoCalc 0.5.x, not served by Maven Central): an angle in degrees.
package com.grum.geocalc;

public abstract class Coordinate {

    double decimalDegrees;

    double getDecimalDegrees() {
        return decimalDegrees;
    }
}
