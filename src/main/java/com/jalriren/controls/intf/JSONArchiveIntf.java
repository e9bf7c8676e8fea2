/*
 * Declares writing an object to a JSON file and reading it back, with a ResultCode describing the
 * outcome.
 */
package com.jalriren.controls.intf;

public interface JSONArchiveIntf<Obj_T> {
    public int writeJSONtoFileSystem(Obj_T object, String file_name);
    public Obj_T getJSONFileObject(String file_full_path);
    public ResultCode.RESULT_OBJ_MAPPER_CODE getResultCode();
}
