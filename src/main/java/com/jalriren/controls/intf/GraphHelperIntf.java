/*
 * Declares saving HTML to a file and rendering a driving log's time graph as Base64 text.
 */
package com.jalriren.controls.intf;

import com.jalriren.data_model.DrivingLog;

import java.io.File;

public interface GraphHelperIntf {
    File saveHtml(String fileName, String HTML);

    String getTimeGraphBase64Str(DrivingLog drive_log);
}
