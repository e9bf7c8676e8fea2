/*
 * Defines the string keys used for stored preference and request parameters, and groups them into
 * arrays that list the keys each request type requires.
 */
package com.jalriren.controls.constant;

public
class PrefKeys {
	/**
	 * The string values, not the constant names, are the actual keys, and several differ from
	 * their names; for example, P_KEY_MULTIPLE_DAY_BASE is cycleDay and
	 * P_KEY_SHIPPING_DOCUMENT_NUMBER is shippingId.
	 */
	public static final String P_KEY_TZ_OFFSET = "timeZoneOffset";
	public static final String P_KEY_PERSON_ID = "personID";
	public static final String P_KEY_DRIVER_LICENSE = "licenseNumber";
	public static final String P_KEY_DL_ISSUE_STATE = "dlState";
	public static final String P_KEY_ELD_AUTHENTICATION_VALUE = "ELDAuthVal";
	public static final String P_KEY_CARRIER_NAME = "carrierName";
	public static final String P_KEY_NAME = "name";
	public static final String P_KEY_ELD_USER_NAME = "ELDUserName";
	public static final String P_KEY_ELD_REGISTRATION_ID = "ELDRegId";
	public static final String P_KEY_ELD_IDENTIFIER = "ELDIdentifier";
	public static final String P_KEY_EXEMPT_ELD_COMPLIANCE = "ELDExempt";
	public static final String P_KEY_OBSERVE_DST = "observeDST";
	public static final String P_KEY_ELD_Device_Name = "ELDDeviceName";
	public static final String P_KEY_CARRIER_ADDR = "carrierAddress";
	public static final String P_KEY_EVENT_NAME = "eventName";
	public static final String P_KEY_EVENT_TIMESTAMP = "eventTimstamp";
	public static final String P_KEY_EVENT_COMMENT = "eventComm";
	public static final String P_KEY_MULTIPLE_DAY_BASE = "cycleDay";
	public static final String P_KEY_START_TIME_24HOUR_PERIOD = "stTime24Hr";
	public static final String P_KEY_EVENT_LOC_DESCRIPTION = "eventLocDesp";
	public static final String P_KEY_OUTPUT_FILE_COMMENTS = "OutputComments";
	public static final String P_KEY_CMVVIN = "CMVVin";
	public static final String P_KEY_CMV_POWER_UNIT_NUMBER = "CMVPwrNum";
	public static final String P_KEY_TRAILER_NUMBERS = "TrailerNumbers";
	public static final String P_KEY_SHIPPING_DOCUMENT_NUMBER = "shippingId";
	public static final String P_KEY_ELD_TRANSFER_PREFER_METHOD = "ELDTransferMethod";
	public static final String P_KEY_TIMESTAMP_OF_RECORDS_TO_CERTIFY = "tsRecCtf";
	public static final String P_KEY_FLEET_TYPE = "fleetType"; 
	public static final String P_KEY_USDOT = "usdot";
	public static final String P_KEY_MINUTE_ALLOW_EDIT = "minuteAllowEditLog";
	/**
	 * GPS_LOCK and NEW_DISPATCH_NOTICE drop the P_KEY_ prefix and use snake_case values, unlike
	 * the camel-case keys above.
	 */
	public static final String GPS_LOCK = "gps_lock";
	public static final String P_KEY_ELD_DISABLED = "ELDDisabled";
	public static final String NEW_DISPATCH_NOTICE = "dispatch_notice";
	
	
	/**
	 * Keys required for login; P_KEY_TZ_OFFSET also appears in the carrier and certification
	 * lists, and P_KEY_ELD_AUTHENTICATION_VALUE appears in the ELD configuration list.
	 */
	public static String[] LOGIN_REQ_PARAMS = {
			P_KEY_PERSON_ID, 
			P_KEY_NAME,
			P_KEY_ELD_USER_NAME, 
			P_KEY_DL_ISSUE_STATE, 
			P_KEY_DRIVER_LICENSE,
			P_KEY_ELD_AUTHENTICATION_VALUE,			
			P_KEY_TZ_OFFSET 
	};
	
	public static String[] LOGOUT_REQ_PARAMS = {
		P_KEY_ELD_USER_NAME
	};
	
	/**
	 * Carrier setup needs the cycle day base and the start time of the 24-hour period, along with
	 * the time zone offset.
	 */
	public static String[] CARRIER_REQ_PARAMS = {
		P_KEY_CARRIER_NAME, 
		P_KEY_USDOT,
		P_KEY_MULTIPLE_DAY_BASE,
		P_KEY_TZ_OFFSET,
		P_KEY_START_TIME_24HOUR_PERIOD
	};
	
	/**
	 * Holds a single key; the trailing comma is legal in a Java array initializer and adds no
	 * element.
	 */
	public static String[] CERTIFICATION_REQ_PARAMS = {
		P_KEY_TZ_OFFSET,
	};

	
	public static String[] ELD_CFG_REQ_PARAMS = {
		P_KEY_ELD_IDENTIFIER, 
		P_KEY_ELD_REGISTRATION_ID,
		P_KEY_ELD_AUTHENTICATION_VALUE, 
		P_KEY_OUTPUT_FILE_COMMENTS
	};
	
	
	public static String[] ELD_CMV_REQ_PARAMS = {
		P_KEY_CMV_POWER_UNIT_NUMBER, 
		P_KEY_CMVVIN, 
		P_KEY_TRAILER_NUMBERS
	};
	
	/**
	 * Dispatch requests need the shipping document number and the ELD exemption flag.
	 */
	public static String[] ELD_DISPATCH_REQ_PARAMS = {
		P_KEY_SHIPPING_DOCUMENT_NUMBER,
		P_KEY_EXEMPT_ELD_COMPLIANCE 
	};

}
