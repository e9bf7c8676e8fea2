package com.sollaria.eldblelib;

/**
 * Stand-in for the BLE ELD device library's traction control states of the driver behaviour record
 * (the library is not published).
 */
public enum EldDriverTractionStates {
    TRACTION_OFF,
    TRACTION_ON,
    TRACTION_ERROR,
    TRACTION_NA,
    TRACTION_INVALID
}
