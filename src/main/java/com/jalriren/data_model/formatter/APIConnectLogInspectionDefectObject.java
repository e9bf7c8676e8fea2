/*
 * Holds one inspection defect for the payload. repairedDate and date are epoch milliseconds, or 0
 * when the source had none.
 */
package com.jalriren.data_model.formatter;

class APIConnectLogInspectionDefectObject {
    public String equipment;
    public String component;
    public String name;
    public Boolean repaired;
    public String repairCompany;
    public String repairedBy;
    public Boolean safeToDrive;
    public String signatureBase64;
    public Integer repairInvoiceNumber;
    public long repairedDate;
    public long date;
}
