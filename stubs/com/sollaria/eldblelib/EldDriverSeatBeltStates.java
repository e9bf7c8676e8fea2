package com.sollaria.eldblelib;

/**
 * Stand-in for the BLE ELD device library's seat belt states of the driver behaviour record (the
 * library is not published).
 */
public enum EldDriverSeatBeltStates {
    BELT_UNLOCKED,
    BELT_LOCKED,
    BELT_UNKNOWN,
    BELT_NA,
    BELT_INVALID
}
