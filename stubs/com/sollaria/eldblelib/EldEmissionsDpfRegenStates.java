package com.sollaria.eldblelib;

/**
 * Stand-in for the BLE ELD device library's DPF regeneration states of the emissions record (the
 * library is not published).
 */
public enum EldEmissionsDpfRegenStates {
    DPFREGEN_NOT_ACTIVE,
    DPFREGEN_ACTIVE,
    DPFREGEN_PASSIVE,
    DPFREGEN_NA,
    DPFREGEN_INVALID
}
