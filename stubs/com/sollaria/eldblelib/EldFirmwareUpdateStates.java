package com.sollaria.eldblelib;

/**
 * Stand-in for the BLE ELD device library's firmware update steps (the library is not published).
 */
enum EldFirmwareUpdateStates {
    CHECK_DOWNLOAD,
    CHECK_LOCALFILE,
    INIT_UPDATE,
    WAIT_UPDATE_START,
    SEND_FILE_BYTES,
    WAIT_NEXT_PKT,
    FINALIZE_UPDATE,
    EXIT_UPDATE
}
