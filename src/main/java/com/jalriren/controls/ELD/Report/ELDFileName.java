package com.jalriren.controls.ELD.Report;

import com.jalriren.rules.TimeUtl;

/**
 * Builds the output file name from driver, license, date and unique id.
 */
public class ELDFileName {
	String userLastName, license, uniqueId, part1, part2, part3, part4, part5, part6;
	long ts;
	/*
	File name: last name (5 chars, padded with '_'), last two license chars,
	license digit sum mod 100, date without dashes, "-", unique id (9 digits, zero padded)
	 */
	public ELDFileName(String user_name, String what_UID, String uniq_id, long _ts){	//ts=0: UTC_NOW
		userLastName=user_name;
		license=what_UID;
		uniqueId=uniq_id;

		if(_ts!=0)//UTC time
			ts =_ts;
		else
			ts= TimeUtl.getUTCTimeMSec();
	}
	/**
	 * Names shorter than 5 are padded with '_', longer ones cut: "Li" gives "Li___", "Johnson"
	 * gives "Johns".
	 */
	String buildPart1(){ int to_add;
		if(userLastName.length()<5){
			to_add=5-userLastName.length();
			part1=userLastName;
			while(to_add>0){
				part1+="_";
				to_add--;
			}
		}
		else
			part1=userLastName.substring(0,5);
		return part1;
	}
	String buildPart2( ){ int len;
		len =license.length();
		if(len>=2)
			part2=license.substring(len-2);
		else
			part2=license;
		return part2;
	}
	/**
	 * Non-digits are skipped; "A12B9" gives 1+2+9 = 12, formatted "12"; a sum of 7 gives "07".
	 */
	String buildPart3( ){	//sum of license digits, mod 100
		int len=license.length();
		int i, out=0; char c;
		for(i=0; i<len; i++) {
			c=license.charAt(i);
			if(c>='0'&&c<='9')
				out+=c-'0';
		}
		out=out%100;
		part3=String.format("%02d", out);
		return part3;
	}
	String buildPart4( ){ //MMDDYY without dashes
		part4= TimeUtl.getMMDDYYFromUTCMSec(ts);
		part4=part4.replaceAll("-","");
		return part4;
	}
	String buildPart5( ){
		part5="-";
		return part5;
	}
	/**
	 * Short ids are left-padded with zeros; longer ids keep their last 9 characters, e.g. "42"
	 * gives "000000042".
	 */
	String buildPart6(){ int to_add;
		if(uniqueId.length()<9){
			to_add=9-uniqueId.length();
			part6=uniqueId;
			while(to_add>0){
				part6="0"+part6;
				to_add--;
			}
		}
		else
			part6=uniqueId.substring(uniqueId.length()-9);
		return part6;
	}

	public String getEldFileName(){
		return buildPart1()+buildPart2()+buildPart3()+buildPart4()+buildPart5()+buildPart6();
	}
}
