/*
 * Lets a ServiceControl send text to the server, register itself and check whether the service is
 * enabled.
 */
package com.jalriren.controls;

public interface ServiceDelegate {
    void sendMessage(String msg);
    void regSrvControl(ServiceControl control);
    boolean isSrvEnabled();
}
