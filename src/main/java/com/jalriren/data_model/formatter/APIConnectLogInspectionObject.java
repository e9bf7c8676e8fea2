/*
 * Holds the inspection comment, signature and defects; defects is null when there are none.
 */
package com.jalriren.data_model.formatter;

import java.util.ArrayList;

class APIConnectLogInspectionObject {
    public String comment;
    public String signatureBase64;
    public ArrayList<APIConnectLogInspectionDefectObject> defects;
}
