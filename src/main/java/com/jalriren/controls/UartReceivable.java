/*
 * Declares no methods, so implementing it adds no obligations.
 */
package com.jalriren.controls;

public interface UartReceivable {
}
