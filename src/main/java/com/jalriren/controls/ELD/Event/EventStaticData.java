/*
 * Plain holder for values that stay fixed across a log: device identity, vehicle, carrier, driver
 * and account details, day start, time-zone offset and file comments; no behavior.
 */
package com.jalriren.controls.ELD.Event;

public class EventStaticData {
	String eldIdentifier;
	String eldRegistrationId;
	String VIN;
	int orderNumber;
	int startTime24Hour;
	int timeZoneOffset;
	String shippingDocNum;
	int multiDayBasisUsed;
	String carrierName;
	String carrierUSDOTNumber;
	String powerUnitNumber;
	String trailerNumbers;
	String firstName, lastName;				// unchanged for a group of events
	String driverLicenseNumber;
	String licenseIssuingState;
	String eldUsername;
	String eldAuthenticationValue;
	String eldAccountType;
	String outputFileComments;
}
