/*
 * Works on raw 16-byte OBD frames laid out as in SD_ASCII: 0x40 at offset 0, and 0x0d, 0x0a at
 * offsets 14 and 15. decode scans a buffer for the first such frame that passes the checksum,
 * fills the shared static obdSimpleData and returns how far it consumed. getSimpleAsciiMsg instead
 * rewrites each frame into the "@,xx,xx," text that OBDSimpleDataAscii parses. The remaining
 * helpers convert between bytes and that hex text.
 */
package com.jalriren.controls.OBD;

import com.jalriren.controls.OBD.OBDSimpleDataAscii.SD_ASCII;
import com.jalriren.controls.utl.ByteUtility;
import com.jalriren.rules.RuleUtil;
import com.jalriren.rules.TimeUtl;

public class OBDSimpleDataHex {
	static final String TAG = OBDSimpleDataHex.class.getName() ;
	/**
	 * Created on the first good frame and reused after that, so getObdSimpleData returns null
	 * until then and later the latest frame.
	 */
	static OBDSimpleData obdSimpleData = null;
	
	static boolean bufHasByte(byte[] buf , int start_pos ,  SD_ASCII asc_e ){
		boolean has = false;
		// Can throw IndexOutOfBoundsException near the buffer end; callers catch it.
		if ( buf[start_pos + asc_e.ordinal()] == asc_e.hex )
				has = true ;
		return has ;
	}
	public static String bytesToHex(byte[] in) {
	    final StringBuilder builder = new StringBuilder();
	    for(byte b : in) {
	        // Negative bytes print as unsigned, so -1 becomes "ff,".
	        builder.append(String.format("%02x,", b));
	    }
	    
	    return builder.toString();
	}
	
	public static String getSimpleAsciiMsg(byte[] hex_buf) {
		    String ret = "" ;
		    int buf_len = hex_buf.length ;
			for (int i = 0 ; i < buf_len ;  i ++) {
				String new_str = "";
				if ( hex_buf[i] == SD_ASCII.BYTE0_HEAD.hex ) {
					try {
						if ( bufHasByte(hex_buf , i , SD_ASCII.BYTE14_RET) &&
								bufHasByte(hex_buf , i , SD_ASCII.BYTE15_LINE_FEED) ) {
							byte[] temp_buf = new byte[15];
							for(int k = 0 ; k < 15 ; k++) {
								// Copies the 15 bytes from speed through line feed, so "@," plus
								// these gives 16 fields with the head at index 0.
								temp_buf[k] = hex_buf[i + k + 1] ; // Move index to first after '@'
							}
							new_str = "@," + bytesToHex(temp_buf) ;
							ret += new_str ;
							// Together with the loop's i++, this moves past the frame's line feed.
							i += (SD_ASCII.BYTE15_LINE_FEED.ordinal()) ;
						}
					} catch (IndexOutOfBoundsException e_index) {
						// An '@' too near the end to hold a frame leaves new_str empty, so the
						// byte is kept as a raw character.
						e_index.printStackTrace();   // OK, end of decode
					}
				}
				if ( new_str.isEmpty() ) { // no message found here, keep the raw byte
					// new String(byte[]) decodes with the platform default charset.
					ret += new String(new byte[] {hex_buf[i]}) ;
				}
			}
			RuleUtil.t(TAG, " get ascii message: " + ret) ;
			return ret ;
	}

	public static byte[] hexStringToByteArray(String s) {
		int len = s.length();
		byte[] data = new byte[len / 2];
		// An odd-length string throws on the final charAt(i + 1).
		for (int i = 0; i < len; i += 2) {
			data[i / 2] = (byte) ((Character.digit(s.charAt(i), 16) << 4)
					+ Character.digit(s.charAt(i + 1), 16));
		}
		return data;
	}

	public static String getHexStringFromStr (String s) {
		return bytesToHex(s.getBytes());
	}
	public static byte[] getBytesFromStr(String str) {
		// For example "@,1e," becomes "401e" and then {0x40, 0x1e}.
		return hexStringToByteArray(str.replaceAll(",", "").replaceAll("@","40"));
	}
	public static OBDSimpleData getObdSimpleData() {
		return obdSimpleData;
	}

    
    /*
     * @param buf inputed bytes buffer
     * @param  timestamp message time
     * @return Number of bytes decoded
     * */
	public static int decode(byte[] buf , long timestamp) {
		int num_used = 0 ;
		int i = 0 ;
		while ( i < buf.length) {
			byte b = buf[i] ;
			try {
				if ( b == SD_ASCII.BYTE0_HEAD.hex ) {
					byte cr = buf[SD_ASCII.BYTE14_RET.ordinal() + i] ;
					byte lf = buf[SD_ASCII.BYTE15_LINE_FEED.ordinal() + i] ;
					if ( cr == SD_ASCII.BYTE14_RET.hex && lf == SD_ASCII.BYTE15_LINE_FEED.hex) {
						// Passes the offsets of the speed field and the checksum field for this
						// frame.
						if (ByteUtility.chkSumOk(buf ,i + 1, SD_ASCII.BYTE13_CHECKSUM.ordinal() + i) ){
								if (obdSimpleData == null)
									obdSimpleData = new OBDSimpleData() ;
								obdSimpleData.temprature = ByteUtility.getByte(buf, i +  SD_ASCII.BYTE6_ENGINE_TEMPERATURE.ordinal()) ;
								obdSimpleData.time = TimeUtl.getUTCTimeMSec(timestamp);
								obdSimpleData.odometer = ByteUtility.getWord(buf, i + SD_ASCII.BYTE10_DISTANCE_HIGH.ordinal()) ;
							obdSimpleData.rpm = ByteUtility.getWord(buf,              SD_ASCII.BYTE2_RPM_HIGH.ordinal() + i);            // GETRpm
							obdSimpleData.speed = buf[ SD_ASCII.BYTE1_SPEED.ordinal() + i ] & 0xFF ;
							obdSimpleData.fuleEconomy = buf[SD_ASCII.BYTE12_FUEL_ECONOMY.ordinal() + i] & 0xFF ;
							// Points just past the line feed, so a frame at i = 3 gives 19,
							// counting any bytes before the frame as used.
							num_used = SD_ASCII.BYTE15_LINE_FEED.ordinal() + i + 1 ; // 1 bytes for offset
							break ;
						}
					}
				}
				i++;
			} catch (IndexOutOfBoundsException out_e) {
				// all bytes decoded
				RuleUtil.exception(TAG, "decode", out_e);
				// An '@' near the end indexes past the buffer; num_used is still 0 here.
				break ;
			}
		}
		// 0 when no frame passed all the checks.
		return num_used ;
	}
}
