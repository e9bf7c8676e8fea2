/*
 * Options and inputs for one encrypted output: format flags, file name, texts and event log.
 */
package com.jalriren.controls.ELD.Report;

import com.jalriren.controls.ELD.Event.ELDEventLog;

public class EncryptCfg {
	public boolean base64=false, plainText=false, test=false;
	public String filename, comment, message;
	public ELDEventLog eventLog;
}
