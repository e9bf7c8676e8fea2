/*
 * Lets ksoap2 treat the list as a KvmSerializable that it reads through get and size, with every
 * entry described as a ValidationError element. loadFromSoap fills the list by handing each child
 * value to the envelope, which builds an FKFValidationError from it.
 */
package com.jalriren.helpers.wsdlsoap.ELDService;

import java.util.Hashtable;
import java.util.Vector;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

/**
 * The Errors list of a Submit reply, one entry per ValidationError element.
 */
public class FKFArrayOfValidationError extends Vector<FKFValidationError> implements KvmSerializable {

	public FKFArrayOfValidationError() {
	}

	/**
	 * Does nothing for null. An empty Errors element is read as a primitive, and leaves the list
	 * empty.
	 */
	public void loadFromSoap(java.lang.Object inObj, FKFExtendedSoapSerializationEnvelope __envelope) {
		if (inObj == null)
			return;
		if (inObj instanceof SoapObject)
		{
			SoapObject soapObject = (SoapObject) inObj;
			// Each child of the Errors element becomes one entry, in reply order; null children
			// are skipped, so the list can end up shorter than size.
			int size = soapObject.getPropertyCount();
			for (int i0 = 0; i0 < size; i0++)
			{
				java.lang.Object obj = soapObject.getPropertyInfo(i0).getValue();
				if (obj != null) {
					add((FKFValidationError) __envelope.get(obj, FKFValidationError.class, false));
				}
			}
		}
	}

	public java.lang.Object getProperty(int index) {
		return this.get(index);
	}

	public int getPropertyCount() {
		return this.size();
	}

	/**
	 * Does nothing; values arrive only through loadFromSoap.
	 */
	public void setProperty(int index, java.lang.Object value) {

	}

	public void getPropertyInfo(int index, Hashtable arg1, PropertyInfo info) {
		// Every index gets the same info; the list's size, through getPropertyCount, limits how
		// many indices ksoap2 asks for.
		info.name = "ValidationError";
		info.type = FKFValidationError.class;
		info.namespace = "http://www.fmcsa.dot.gov/schemas/FMCSA.ELD.Infrastructure";
	}
}
