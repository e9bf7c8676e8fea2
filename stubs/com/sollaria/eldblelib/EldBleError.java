package com.sollaria.eldblelib;

/**
 * Stand-in for the BLE ELD device library's result codes of EldManager's requests (the library is
 * not published).
 */
public enum EldBleError {
    SUCCESS,
    BLUETOOTH_NOT_ENABLED,
    ELD_NOT_CONNECTED,
    BLE_WRITE_ERROR,
    INVALID_LENGTH,
    INVALID_VALUE,
    RECORD_OUT_OF_RANGE
}
