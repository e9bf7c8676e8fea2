package com.sollaria.eldblelib;

/**
 * Stand-in for the BLE ELD device library's cruise control states of the driver behaviour record
 * (the library is not published).
 */
public enum EldDriverCruiseStates {
    CRUISE_OFF,
    CRUISE_HOLD,
    CRUISE_ACCELERATE,
    CRUISE_DECELERATE,
    CRUISE_RESUME,
    CRUISE_SET,
    CRUISE_ACCELERATOR_OVERRIDE,
    CRUISE_NA,
    CRUISE_INVALID
}
