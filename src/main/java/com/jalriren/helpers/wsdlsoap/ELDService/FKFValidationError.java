/*
 * Maps one ValidationError element of a Submit reply onto fields. Reading runs through
 * loadFromSoap, which calls loadProperty for each child element, and each value is converted by
 * the envelope's get. Writing goes through getProperty and getPropertyInfo, which must agree index
 * by index with getPropertyCount. loadProperty is protected, so a subclass can accept more element
 * names and call super for the rest.
 */
package com.jalriren.helpers.wsdlsoap.ELDService;

import java.util.Hashtable;

import org.ksoap2.serialization.AttributeContainer;
import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;

/**
 * One problem the service found in a submitted file: where it is (Line, Start, End), how bad it
 * is (ErrorType) and what it is (Message, Detail).
 */
public class FKFValidationError
		extends AttributeContainer
		implements KvmSerializable {

	public String Detail;
	/**
	 * The Integer fields stay null when their element is absent from the reply.
	 */
	public Integer End;
	public FKFEnums.ValidationStatus ErrorType;
	public Integer Line;
	public String Message;
	public Integer Start;

	public FKFValidationError() {
	}

	/**
	 * Does nothing for null, and ignores properties loadProperty doesn't recognise.
	 */
	public void loadFromSoap(java.lang.Object oj, FKFExtendedSoapSerializationEnvelope __envelope) {
		if (oj == null)
			return;
		// A value that is not an AttributeContainer makes this cast throw ClassCastException; a
		// SoapPrimitive passes the cast but, not being a SoapObject, loads nothing.
		AttributeContainer inObj = (AttributeContainer) oj;
		if (inObj instanceof SoapObject)
		{
			SoapObject soapObject = (SoapObject) inObj;
			int size = soapObject.getPropertyCount();
			for (int i0 = 0; i0 < size; i0++)
			{
				PropertyInfo info = soapObject.getPropertyInfo(i0);
				// The result of loadProperty is ignored here, so unknown names are simply passed
				// over.
				loadProperty(info, soapObject, __envelope);
			}
		}
	}

	/**
	 * Returns true when the name is known. Numbers and the error type are converted by the
	 * envelope, so non-numeric text throws NumberFormatException and an unknown type gives null.
	 */
	protected boolean loadProperty(PropertyInfo info, SoapObject soapObject, FKFExtendedSoapSerializationEnvelope __envelope) {
		// A null value goes through get as null and so clears the matching field.
		java.lang.Object j = info.getValue();
		if (info.name.equals("Detail")) {
			Detail = (String) __envelope.get(j, String.class, false);
		} else if (info.name.equals("End")) {
			End = (Integer) __envelope.get(j, Integer.class, false);
		} else if (info.name.equals("ErrorType")) {
			// The envelope converts the text by calling the enum's fromString.
			ErrorType = (FKFEnums.ValidationStatus) __envelope.get(j, FKFEnums.ValidationStatus.class, false);
		} else if (info.name.equals("Line")) {
			Line = (Integer) __envelope.get(j, Integer.class, false);
		} else if (info.name.equals("Message")) {
			Message = (String) __envelope.get(j, String.class, false);
		} else if (info.name.equals("Start")) {
			Start = (Integer) __envelope.get(j, Integer.class, false);
		} else {
			return false;
		}
		return true;
	}

	/**
	 * The indices 0 to 5 must match getPropertyInfo and getPropertyCount.
	 */
	public java.lang.Object getProperty(int propertyIndex) {
		// ErrorType is turned into its text, so it is written as a string, matching the
		// STRING_CLASS type given for index 2.
		java.lang.Object value =
			propertyIndex == 0 ? Detail
			: propertyIndex == 1 ? End
			: propertyIndex == 2 ? (ErrorType != null ? ErrorType.toString() : null)
			: propertyIndex == 3 ? Line
			: propertyIndex == 4 ? Message
			: propertyIndex == 5 ? Start : null;
		// Null fields become NullSkip, so no empty element is written; an index past 5 also ends
		// up here.
		return value != null ? value : SoapPrimitive.NullSkip;
	}

	public int getPropertyCount() {
		return 6;
	}

	/**
	 * Does nothing; values arrive only through loadFromSoap.
	 */
	public void setProperty(int arg0, java.lang.Object arg1) {

	}

	public void getPropertyInfo(int propertyIndex, Hashtable arg1, PropertyInfo info) {
		// The array order is the element order; an index outside 0 to 5 throws
		// ArrayIndexOutOfBoundsException, while getProperty returns NullSkip for it.
		String[] names = {"Detail", "End", "ErrorType", "Line", "Message", "Start"};
		info.name = names[propertyIndex];
		// Indices 1, 3 and 5 are End, Line and Start, the Integer fields.
		info.type = propertyIndex == 1 || propertyIndex == 3 || propertyIndex == 5 ? PropertyInfo.INTEGER_CLASS : PropertyInfo.STRING_CLASS;
		info.namespace = "http://www.fmcsa.dot.gov/schemas/FMCSA.ELD.Infrastructure";
	}
}
