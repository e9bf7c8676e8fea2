/*
 * Declares SMS support: registering a system receiver and an SmsReceivable callback, sending a
 * text message, and checking whether telephony is available.
 */
package com.jalriren.controls.intf;

import com.jalriren.controls.SmsReceivable;

public interface SmsIntf {
    public void regSmsReceiver();

    // register sms receive
    public void regSmsReceivable(SmsReceivable smsReceiver);

    public void sendMessage(String phoneNumber, String message);

    public boolean isTelephonyEnabled();
}
