/*
 * Packs tell-tale states as 4-bit codes, two per byte, in tellTaleBytes, with the low nibble of
 * byte 0 holding a block id. Status number i lives in byte i/2, in the high nibble when i is odd.
 * setStatus writes both the bytes and the tellTaleSts cache, updateStatus decodes every code from
 * the bytes into the cache, and getConsoleMsg reads only the cache.
 */
package com.jalriren.controls.OBD.packaged;

import com.jalriren.rules.RuleUtil;

public class TellTaleStatus {
	final String TAG = TellTaleStatus.class.getName();
	public TellTaleStatus(int total_bytes) {
		totalBytes = total_bytes;
		// One nibble goes to the block id, so 4 bytes hold 7 statuses, numbered 1 to 7.
		totalTellTaleSt = totalBytes * 2 - 1;
		init();
	}
	
	int getBlockId() {
		byte b_val = tellTaleBytes[0];
		return (b_val & 0x0f); // low 4 bits
	}
	
	void init() {
		tellTaleBytes = new byte[totalBytes];
		tellTaleSts = new TELL_TALE_ST[totalTellTaleSt];
	}
	
	public byte[] getTellTaleBytes(){
		return tellTaleBytes;
	}
	boolean isBit4_7(int  index) {
		return ((index & 1) != 0);
	}
	
	TELL_TALE_ST getStatusByIndex(int  index) 
	{
		int b_index = index / 2;
		byte b_val = tellTaleBytes[b_index];
		
		if (isBit4_7(index)) {
			b_val = (byte) (b_val >> 4);
		}
		// A code with no matching state decodes to RESERVED.
		TELL_TALE_ST st = TELL_TALE_ST.getStByVal((byte) (b_val & 0xf));
		tellTaleSts[index - 1] = st;
		RuleUtil.t(TAG, "tellTale:" + index + " -- " + st);
		return st;
	}
	
	public void updateStatus() {
		for(int i = 1; i <= totalTellTaleSt; i ++) {
			getStatusByIndex(i);
		}
	}
	
	public String getConsoleMsg() {
		String msg = "";
		for(int i = 0; i < totalTellTaleSt; i++) {
			TELL_TALE_ST st = tellTaleSts[i];
			if (st != TELL_TALE_ST.RESERVED) {
				msg += (i + 1) + st.str;
			}
		
		}
		return msg;
	}
	
	public void setStatus(int  index, TELL_TALE_ST st) 
	{
		tellTaleSts[index - 1] = st;
		
		int b_index = index / 2;
		byte b_val = tellTaleBytes[b_index];
		if (isBit4_7(index)) {
			b_val = (byte) (b_val & 0x0f);
			b_val += (st.val << 4);
		} else {
			// Clears only the target nibble, so the other status in the byte is kept.
			b_val = (byte) (b_val & 0xf0);
			b_val += st.val;
		}
		tellTaleBytes[b_index] = b_val;
	}
	
	byte[] tellTaleBytes;
	int totalBytes;
	int totalTellTaleSt;
	TELL_TALE_ST [] tellTaleSts;
	enum TELL_TALE_ST {
		OFF(0x08, "O"),
		RED(0x09, "R"),
		YELLOW(0x0A, "Y"),
		INFO(0x0B, "I"),
		NA(0x0F, "NA"),
		RESERVED(0, "S")
		;
		byte val;
		String str;
		
		TELL_TALE_ST(int val, String str) {
			this.val = (byte) val;
			this.str = str;
		}
		
		public static TELL_TALE_ST getStByVal(int val) {
			for (TELL_TALE_ST st : values()) {
				if (st.val == val) {
					return st;
				}
			}
			return RESERVED;
		}
	}
}
