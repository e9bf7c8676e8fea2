/*
 * Power monitor with a 30 s check period and a 10 s threshold. Because isCompliance always returns
 * true, check never sees non-compliance and never logs the power diagnostic or malfunction.
 */
package com.jalriren.controls.ELD.malFunc;

import com.jalriren.controls.ELD.DataDictionary.EventEnum;

public class PowerCompliance extends ComplianceMonitor {

    static int powerMalCheckPeriod = 30;
    static int powerMalThreshold = 10;

    PowerCompliance() {
        super(EventEnum.ELDMalFunctionCode.MAL_FUNC_POWER_COMPLIANCE,
                EventEnum.ELDDiagnosticEventCode.POWER_COMPLIANCE_DIAGNOSTIC_EVENT,
                powerMalCheckPeriod,
                powerMalThreshold,
                "Power");
    }

    /**
     * Power is always reported as compliant.
     */
    @Override
    protected boolean isCompliance() {
        return true;
    }
}
