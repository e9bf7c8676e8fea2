/*
 * Carries one truck or trailer identity for the server log payload.
 */
package com.jalriren.data_model.formatter;

class APIConnectLogComponentObject {
    public String componentNumber;

    public String component;
    public String licenseNumber;
    public Boolean hooked;
}
