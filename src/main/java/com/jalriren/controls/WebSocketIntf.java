/*
 * Sends text over a WebSocket and closes the connection.
 */
package com.jalriren.controls;

public interface WebSocketIntf{
    void wsSend(String msg);
    void wsClose();
}
