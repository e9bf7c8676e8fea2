package com.sollaria.eldblelib;

/**
 * Stand-in for the BLE ELD device library's broadcast record types (the library is not
 * published). ELD_RAW_DIAGNOSTIC_RECORD is only a subscription: a diagnostic line is identified as
 * ELD_DIAGNOSTIC_RECORD. ELD_UNKNOWN marks a line with no known header.
 */
public enum EldBroadcastTypes {
    ELD_DATA_RECORD,
    ELD_BUFFER_RECORD,
    ELD_FUEL_RECORD,
    ELD_DRIVER_BEHAVIOR_RECORD,
    ELD_CACHED_RECORD,
    ELD_DIAGNOSTIC_RECORD,
    ELD_RAW_DIAGNOSTIC_RECORD,
    ELD_EMISSIONS_PARAMETERS_RECORD,
    ELD_ENGINE_PARAMETERS_RECORD,
    ELD_TRANSMISSION_PARAMETERS_RECORD,
    ELD_UNKNOWN
}
