package com.sollaria.eldblelib;

/**
 * Stand-in for the BLE ELD device library's ABS states of the driver behaviour record (the library
 * is not published).
 */
public enum EldDriverAbsStates {
    ABS_PASSIVE,
    ABS_ACTIVE,
    ABS_RESERVED,
    ABS_NA,
    ABS_INVALID
}
