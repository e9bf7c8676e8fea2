/*
 * Monitors engine synchronization: with the engine on, the monitor is compliant when the OBD
 * control reports being in sync at the current UTC time, and with the engine off it is always
 * compliant. It uses the default 24 hour period and 30 minute threshold, and counts non-compliant
 * time toward the malfunction whether or not the vehicle moves.
 */
package com.jalriren.controls.ELD.malFunc;

import com.jalriren.controls.ELD.DataDictionary.EventEnum;
import com.jalriren.controls.OBD.OBDControl;
import com.jalriren.rules.TimeUtl;

public class EngineSynchCompliance extends ComplianceMonitor {
    EngineSynchCompliance() {
        super(EventEnum.ELDMalFunctionCode.MAL_FUNC_ENGINE_SYNCHRONIZATION_COMPLIANCE,
                EventEnum.ELDDiagnosticEventCode.ENGINE_SYNCHRONIZATION_COMPLIANCE_DIAGNOSTIC_EVENT,
                DEF_CHK_PERIOD_SEC,
                DEF_CHK_TRESHOLD_SEC,
                "EngineSynch");
    }

    @Override
    protected boolean isCompliance() {
        boolean ret = true;

        OBDControl obdControl = singletonCoordinator.getObdControl();

        if (singletonCoordinator.isEngineOn()) {
            ret = obdControl.isOBDInSync(TimeUtl.getUTCTimeMSec());
        }

        return ret;
    }

    /* engine synch is checked all the time */
    @Override
    protected boolean isToChkMalFunc() {
        return true;
    }
}
