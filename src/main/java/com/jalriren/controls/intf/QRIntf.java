/*
 * Declares encoding a string as a QR code returned as a string.
 */
package com.jalriren.controls.intf;

public interface QRIntf {
    public String encodeQR(String str);
}
