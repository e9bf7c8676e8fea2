/*
 * Holds a yes/no indicator that renders as 1 or 0; the no-argument form keeps DataElementBoolean's
 * default of false.
 */
package com.jalriren.controls.ELD.DataDictionary;

public class DataDiagnosticEventIndicatorStatus extends DataElementBoolean {
    public DataDiagnosticEventIndicatorStatus(){

    }
    public DataDiagnosticEventIndicatorStatus(Boolean value){
        setValue(value);
    }
}
