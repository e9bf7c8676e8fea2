package com.sollaria.eldblelib;

/**
 * Stand-in for the BLE ELD device library's line parser (the library is not published). It
 * identifies a complete line by its header, builds that record and keeps it in EldLatestRecords.
 * A line with no known header, or one the record cannot be built from, is ELD_UNKNOWN and changes
 * nothing.
 */
class ProcessEldData {

    static EldBroadcastTypes IdentifyBroadcastType(String fullRecord) {
        EldBroadcastTypes recType = EldBroadcast.typeOf(fullRecord);
        EldBroadcast rec;
        try {
            switch (recType) {
                case ELD_DATA_RECORD:
                    rec = new EldDataRecord(fullRecord);
                    break;
                case ELD_BUFFER_RECORD:
                    rec = new EldBufferRecord(fullRecord);
                    break;
                case ELD_FUEL_RECORD:
                    rec = new EldFuelRecord(fullRecord);
                    break;
                case ELD_DRIVER_BEHAVIOR_RECORD:
                    rec = new EldDriverBehaviorRecord(fullRecord);
                    break;
                case ELD_CACHED_RECORD:
                    if (fullRecord.startsWith(EldCachedPeriodicRecord.HEADER)) {
                        rec = new EldCachedPeriodicRecord(fullRecord);
                    } else {
                        rec = new EldCachedDataRecord(fullRecord);
                    }
                    break;
                case ELD_DIAGNOSTIC_RECORD:
                    rec = new EldRawDiagnosticRecord(fullRecord);
                    break;
                case ELD_EMISSIONS_PARAMETERS_RECORD:
                    rec = new EldEmissionsParametersRecord(fullRecord);
                    break;
                case ELD_ENGINE_PARAMETERS_RECORD:
                    rec = new EldEngineParametersRecord(fullRecord);
                    break;
                case ELD_TRANSMISSION_PARAMETERS_RECORD:
                    rec = new EldTransmissionParametersRecord(fullRecord);
                    break;
                default:
                    return EldBroadcastTypes.ELD_UNKNOWN;
            }
        } catch (RuntimeException e) {
            // The driver, emissions and engine records throw on a line with too few fields.
            return EldBroadcastTypes.ELD_UNKNOWN;
        }
        EldLatestRecords.getInstance().keep(rec);
        return recType;
    }
}
