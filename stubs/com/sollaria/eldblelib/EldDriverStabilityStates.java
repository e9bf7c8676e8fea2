package com.sollaria.eldblelib;

/**
 * Stand-in for the BLE ELD device library's stability control states of the driver behaviour
 * record (the library is not published).
 */
public enum EldDriverStabilityStates {
    STABILITY_PASSIVE,
    STABILITY_ACTIVE,
    STABILITY_RESERVED,
    STABILITY_NA,
    STABILITY_INVALID
}
