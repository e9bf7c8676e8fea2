/*
 * Receives the diagnostic and malfunction events raised by the compliance monitors. It keeps
 * per-code bits in DiagEventStatus and MalFuncStatus, asks the EventRecorder to record each log or
 * clear, and reports the aggregate status to it. check creates the five monitors on first use and
 * gives each a reference back to this object. It then polls them in a fixed order, so monitor
 * callbacks during check reach the log and clear methods here. Speeding codes are filtered out,
 * and three diagnostic codes are recorded under the other-detected code.
 */
package com.jalriren.controls.ELD.malFunc;

import com.jalriren.controls.ELD.DataDictionary.EventEnum;
import com.jalriren.controls.ELD.EventRecorder;

/**
 * Keeps the data diagnostic and malfunction status bits, records the matching
 * events through the event recorder and drives the compliance monitors.
 */

public class DiagMalFuncControl {
    // mal func compliance monitor
    PositioningCompliance positioningCompliance;
    PowerCompliance powerCompliance;
    EngineSynchCompliance engineSynchCompliance;
    SpeedingCompliance speedingCompliance;
    RecordsLoggedUDP recordsLoggedUDP;

    DiagEventStatus diagEventStatus = new DiagEventStatus();
    MalFuncStatus malFuncStatus = new MalFuncStatus();

    /**
     * transient keeps the recorder out of Java serialization of this object.
     */
    transient EventRecorder eventRecorder;

    public DiagMalFuncControl(EventRecorder eventRecorder) {
        this.eventRecorder = eventRecorder;
    }

    /**
     * Speeding malfunctions are neither bit-tracked nor recorded.
     */
    boolean isToRecordMalEvent(EventEnum.ELDMalFunctionCode malFunctionCode) {
        return malFunctionCode != EventEnum.ELDMalFunctionCode.MAL_FUNC_SPEEDING;
    }

    boolean isToRecordDiagEvent(EventEnum.ELDDiagnosticEventCode ddcode) {
        return ddcode != EventEnum.ELDDiagnosticEventCode.SPEEDING_EVENT;
    }

    /**
     * Positioning, data-recording and timing diagnostic codes are recorded as
     * OTHER_DETECTED_DIAGNOSTIC_EVENT; every other code passes through unchanged.
     */
    EventEnum.ELDDiagnosticEventCode filterDeprecatedCode(EventEnum.ELDDiagnosticEventCode dd) {
        EventEnum.ELDDiagnosticEventCode ret = dd;

        if (dd == EventEnum.ELDDiagnosticEventCode.POSITIONING_COMPLIANCE_DIAGNOSTIC_EVENT ||
            dd == EventEnum.ELDDiagnosticEventCode.DATA_RECORDING_COMPLIANCE_DIAGNOSTIC_EVENT ||
            dd == EventEnum.ELDDiagnosticEventCode.TIMING_COMPLIANCE_DIAGNOSTIC_EVENT) {
            ret = EventEnum.ELDDiagnosticEventCode.OTHER_DETECTED_DIAGNOSTIC_EVENT;
        }

        return ret;
    }

    void logDataDiagEvent(EventEnum.ELDDiagnosticEventCode ddcode, long ts) {
        if (isToRecordDiagEvent(ddcode)) {
            // The bit uses the original code and the event the filtered one, on log and on clear.
            diagEventStatus.setBitMask(ddcode);

            eventRecorder.reqDiagnosticMalFuncEvent(ts,
                    EventEnum.ERCode.DATA_DIAGNOSTIC_EVENT_LOGGED,
                    filterDeprecatedCode(ddcode).code);

            if (diagEventStatus.statusGetter()) {
                eventRecorder.changeDiagEventStatus(true, diagEventStatus);
            }
        }
    }

    void clrDataDiagEvent(EventEnum.ELDDiagnosticEventCode ddcode_in, long ts) {
        if (isToRecordDiagEvent(ddcode_in)) {
            EventEnum.ELDDiagnosticEventCode ddcode = filterDeprecatedCode(ddcode_in);
            diagEventStatus.clrBitMask(ddcode_in);

            eventRecorder.reqDiagnosticMalFuncEvent(ts,
                    EventEnum.ERCode.DATA_DIAGNOSTIC_EVENT_CLEARED,
                    ddcode.code);

            // After a clear, the recorder gets false once statusGetter reports false, and true
            // while it still reports true.
            if (!diagEventStatus.statusGetter()) {
                eventRecorder.changeDiagEventStatus(false, diagEventStatus);
            } else {
                eventRecorder.changeDiagEventStatus(true, diagEventStatus);
            }
        }
    }

    void logMalFuncEvent(EventEnum.ELDMalFunctionCode malCode, long ts) {
        if (isToRecordMalEvent(malCode)) {
            malFuncStatus.setBitMask(malCode);
            eventRecorder.reqDiagnosticMalFuncEvent(ts,
                    EventEnum.ERCode.MALFUNCTION_LOGGED,
                    malCode.code);

            if (malFuncStatus.statusGetter()) {
                eventRecorder.changeMalFuncStatus(true, malFuncStatus);
            }
        }
    }

    void clrMalFuncEvent(EventEnum.ELDMalFunctionCode malCode, long ts) {
        if (isToRecordMalEvent(malCode)) {
            malFuncStatus.clrBitMask(malCode);
            eventRecorder.reqDiagnosticMalFuncEvent(ts,
                    EventEnum.ERCode.MALFUNCTION_CLEARED,
                    malCode.code);

            // Unlike the diagnostic clear, the malfunction status is reported only when
            // statusGetter reports false.
            if (!malFuncStatus.statusGetter()) {
                eventRecorder.changeMalFuncStatus(false, malFuncStatus);
            }
        }
    }

    /**
     * Monitors are created on first use.
     */
    void initComplianceMonitors() {
        if (positioningCompliance == null) {
            positioningCompliance = new PositioningCompliance();
            positioningCompliance.setDiagMalFuncControl(this);
        }

        if (powerCompliance == null) {
            powerCompliance = new PowerCompliance();
            powerCompliance.setDiagMalFuncControl(this);
        }

        if (engineSynchCompliance == null) {
            engineSynchCompliance = new EngineSynchCompliance();
            engineSynchCompliance.setDiagMalFuncControl(this);
        }

        if (speedingCompliance == null) {
            speedingCompliance = new SpeedingCompliance();
            speedingCompliance.setDiagMalFuncControl(this);
        }

        if (recordsLoggedUDP == null) {
            recordsLoggedUDP = new RecordsLoggedUDP();
            recordsLoggedUDP.setDiagMalFuncControl(this);
        }
    }

    /**
     * Each call lazily builds the monitors and runs one check on each; each monitor's grace timer
     * starts when the monitor is created, so it logs nothing during its first 30 s.
     */
    public void check() {
        initComplianceMonitors();

        // monitor mal func compliance
        positioningCompliance.check();
        powerCompliance.check();
        engineSynchCompliance.check();
        speedingCompliance.check();
        recordsLoggedUDP.check();
    }

    public PositioningCompliance positioningComplianceGetter() {
        return positioningCompliance;
    }

    public SpeedingCompliance speedingComplianceGetter() {
        return speedingCompliance;
    }
}
