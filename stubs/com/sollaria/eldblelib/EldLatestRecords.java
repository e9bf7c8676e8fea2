package com.sollaria.eldblelib;

/**
 * Stand-in for the BLE ELD device library's store of the latest record of each type (the library
 * is not published). Until a line of a type arrives, its record is the no-argument one.
 */
public class EldLatestRecords {
    private static final EldLatestRecords mInstance = new EldLatestRecords();

    private EldDataRecord lastDataRecord = new EldDataRecord();
    private EldBufferRecord lastBufferRecord = new EldBufferRecord();
    private EldFuelRecord latestFuelDataRec = new EldFuelRecord();
    private EldDriverBehaviorRecord latestDriverBehaviorRec = new EldDriverBehaviorRecord();
    private EldCachedDataRecord lastCachedDataRec = new EldCachedDataRecord();
    private EldRawDiagnosticRecord latestRawDiagnosticRecord = new EldRawDiagnosticRecord();
    private EldEmissionsParametersRecord latestEmissionsParametersRec = new EldEmissionsParametersRecord();
    private EldEngineParametersRecord latestEngineParametersRec = new EldEngineParametersRecord();
    private EldTransmissionParametersRecord latestTransmissionParametersRec = new EldTransmissionParametersRecord();

    private EldLatestRecords() {
    }

    public static EldLatestRecords getInstance() {
        return mInstance;
    }

    public EldDataRecord getLastDataRecord() {
        return lastDataRecord;
    }

    public EldBufferRecord getLastBufferRecord() {
        return lastBufferRecord;
    }

    public EldFuelRecord getLatestFuelDataRec() {
        return latestFuelDataRec;
    }

    public EldDriverBehaviorRecord getLatestDriverBehaviorRec() {
        return latestDriverBehaviorRec;
    }

    public EldCachedDataRecord getLastCachedDataRec() {
        return lastCachedDataRec;
    }

    public EldRawDiagnosticRecord getLatestRawDiagnosticRecord() {
        return latestRawDiagnosticRecord;
    }

    public EldEmissionsParametersRecord getLatestEmissionsParametersRec() {
        return latestEmissionsParametersRec;
    }

    public EldEngineParametersRecord getLatestEngineParametersRec() {
        return latestEngineParametersRec;
    }

    public EldTransmissionParametersRecord getLatestTransmissionParametersRec() {
        return latestTransmissionParametersRec;
    }

    /** Keeps rec as the latest of its type. */
    void keep(EldBroadcast rec) {
        if (rec instanceof EldDataRecord) {
            lastDataRecord = (EldDataRecord) rec;
        } else if (rec instanceof EldBufferRecord) {
            lastBufferRecord = (EldBufferRecord) rec;
        } else if (rec instanceof EldFuelRecord) {
            latestFuelDataRec = (EldFuelRecord) rec;
        } else if (rec instanceof EldDriverBehaviorRecord) {
            latestDriverBehaviorRec = (EldDriverBehaviorRecord) rec;
        } else if (rec instanceof EldCachedDataRecord) {
            lastCachedDataRec = (EldCachedDataRecord) rec;
        } else if (rec instanceof EldRawDiagnosticRecord) {
            latestRawDiagnosticRecord = (EldRawDiagnosticRecord) rec;
        } else if (rec instanceof EldEmissionsParametersRecord) {
            latestEmissionsParametersRec = (EldEmissionsParametersRecord) rec;
        } else if (rec instanceof EldEngineParametersRecord) {
            latestEngineParametersRec = (EldEngineParametersRecord) rec;
        } else if (rec instanceof EldTransmissionParametersRecord) {
            latestTransmissionParametersRec = (EldTransmissionParametersRecord) rec;
        }
    }
}
