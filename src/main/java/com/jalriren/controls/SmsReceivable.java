package com.jalriren.controls;

/**
 * Implementations are offered incoming SMS and decide whether the message is theirs.
 */
public interface SmsReceivable {

	//all receivable should receiver events and decide if this is the msg for me
	//return true if this is the msg for me and no need to pass it to someone
	boolean onRecvMsg(String phone_from, String msg_body);
}
