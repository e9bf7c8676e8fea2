/*
 * One log warning as sent to the server: time, name, severity and comment.
 */
package com.jalriren.data_model.formatter;

class APIConnectWarningObject {
    public long date;
    public String name;
    public String severity;
    public String comment;
}
