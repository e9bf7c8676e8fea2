/*
 * Boolean element that starts as false when constructed.
 */
package com.jalriren.controls.ELD.DataDictionary;

public class MalfunctionIndicatorStatus extends DataElementBoolean {
    public MalfunctionIndicatorStatus() {
        setValue(false); // no malfunction yet
    }
}
