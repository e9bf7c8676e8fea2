/*
 * Declares no methods; it serves only as a type for classes to implement.
 */
package com.jalriren.controls.intf;

public interface ServiceControlIntf {
}
