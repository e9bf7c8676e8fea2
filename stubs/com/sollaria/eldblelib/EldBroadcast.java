package com.sollaria.eldblelib;

/**
 * Stand-in for the BLE ELD device library's base class of the broadcast records (the library is
 * not published). The device sends one record per line, "Header: field,field,...\r\n", fields
 * comma-separated without spaces; the header names the record type.
 */
public class EldBroadcast {
    private static final String[] HEADERS = {
            "Data: ", "Buffer: ", "Fuel: ", "Driver: ", "Cached: ", EldCachedPeriodicRecord.HEADER,
            "DTC: ", "Emissions: ", "Engine: ", "Transmission: "};
    private static final EldBroadcastTypes[] TYPES = {
            EldBroadcastTypes.ELD_DATA_RECORD, EldBroadcastTypes.ELD_BUFFER_RECORD,
            EldBroadcastTypes.ELD_FUEL_RECORD, EldBroadcastTypes.ELD_DRIVER_BEHAVIOR_RECORD,
            EldBroadcastTypes.ELD_CACHED_RECORD, EldBroadcastTypes.ELD_CACHED_RECORD,
            EldBroadcastTypes.ELD_DIAGNOSTIC_RECORD,
            EldBroadcastTypes.ELD_EMISSIONS_PARAMETERS_RECORD,
            EldBroadcastTypes.ELD_ENGINE_PARAMETERS_RECORD,
            EldBroadcastTypes.ELD_TRANSMISSION_PARAMETERS_RECORD};

    private EldBroadcastTypes recType;

    EldBroadcast() {
        recType = EldBroadcastTypes.ELD_UNKNOWN;
    }

    EldBroadcast(String broadcastData) {
        recType = typeOf(broadcastData);
    }

    public EldBroadcastTypes getRecType() {
        return recType;
    }

    /** The type named by the line's header, or ELD_UNKNOWN. */
    static EldBroadcastTypes typeOf(String broadcastData) {
        for (int i = 0; i < HEADERS.length; i++) {
            if (broadcastData.startsWith(HEADERS[i])) {
                return TYPES[i];
            }
        }
        return EldBroadcastTypes.ELD_UNKNOWN;
    }

    /** The fields after the header, trimmed. */
    static String[] fieldsOf(String broadcastData) {
        return broadcastData.substring(broadcastData.indexOf(": ") + 2).trim().split("\\s*,\\s*");
    }

    /** Field idx as a number; -1.0 (unknown) when it is missing or not a number. */
    static double doubleField(String[] fields, int idx) {
        try {
            return Double.parseDouble(fields[idx]);
        } catch (RuntimeException e) {
            return -1.0;
        }
    }

    /** Field idx as a whole number; -1 (unknown) when it is missing or not a whole number. */
    static long longField(String[] fields, int idx) {
        try {
            return Long.parseLong(fields[idx]);
        } catch (RuntimeException e) {
            return -1;
        }
    }
}
