package com.sollaria.eldblelib;

/**
 * Stand-in for the BLE ELD device library's optional parameter groups (the library is not
 * published). The value is the number sent in "ENABLE,n" / "DISABLE,n"; 0 (fuel), 1 (DTC) and 2
 * (WiFi) are taken by EldManager's own requests.
 */
public enum EldParameterTypes {
    DRIVER_BEHAVIOR(3),
    ENGINE(4),
    EMISSIONS(5),
    TRANSMISSION(6);

    private final int value;

    EldParameterTypes(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
