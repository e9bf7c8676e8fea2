/*
 * Groups the outcome codes returned by JSONArchiveIntf.getResultCode, such as a missing file or an
 * I/O error.
 */
package com.jalriren.controls.intf;

public class ResultCode {
    public enum RESULT_OBJ_MAPPER_CODE {
        NONE,
        NO_FILE,
        NO_CLASS,
        IO_ERROR
    }
}
