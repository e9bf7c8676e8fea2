/*
 * Monitors unidentified driving: any poll with a non-authenticated driver counts as non-compliant.
 * Because logDiag is set and the malfunction code is not applicable, only the data diagnostic is
 * logged. It is logged once accumulated time exceeds 30 minutes over a 24 hour period, and cleared
 * once that time is no longer above 15 minutes.
 */
package com.jalriren.controls.ELD.malFunc;

import com.jalriren.controls.ELD.DataDictionary.EventEnum;

public class RecordsLoggedUDP extends ComplianceMonitor {
    static int rluMalCheckPeriod = 24*3600;
    static int rluMalThreshold = 30*60;
    static int rluClrThreashold = 15*60;

    RecordsLoggedUDP() {
        super(EventEnum.ELDMalFunctionCode.MAL_FUNC_NOT_APPLICABLE,
                EventEnum.ELDDiagnosticEventCode.UNIDENTIFIED_DRIVING_RECORDS_COMPLIANCE_DIAGNOSTIC_EVENT,
                rluMalCheckPeriod,
                rluMalThreshold,
                "UnidentifiedDriver");
        logDiag = true; // logs a data diagnostic instead of a malfunction.
        // Must follow super, because the init call in super sets the clear threshold to the 30
        // minute log threshold.
        setClrThreashold(rluClrThreashold);
    }

    @Override
    protected boolean isCompliance() {
        boolean ret = true;

        if (singletonDataStore.isNonAuthenticated()) {
            ret = false;
        }

        return ret;
    }

    /* unidentified driving is checked all the time */
    @Override
    protected boolean isToChkMalFunc() {
        return true;
    }
}
