/*
 * Holds the Submit reply and maps it to and from ksoap2 objects. loadFromSoap walks each child of
 * a SoapObject and hands it to loadProperty, which matches on element name and converts primitive
 * text to the field's type. getProperty and getPropertyInfo expose the five fields under a fixed
 * index order 0 to 4, which must stay the same in both methods. Fields not present in the reply
 * keep their defaults: ErrorCount 0, Status Valid and SubmissionId from FKFHelper.emptyGuid.
 */
package com.jalriren.helpers.wsdlsoap.ELDService;

import java.util.Hashtable;
import java.util.UUID;

import org.ksoap2.serialization.AttributeContainer;
import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;

public class FKFELDSubmissionResponse
		extends AttributeContainer
		implements KvmSerializable {

	public String Broadcast;
	public Integer ErrorCount = 0;
	public FKFArrayOfValidationError Errors;
	public FKFEnums.ValidationStatus Status = FKFEnums.ValidationStatus.Valid;
	public UUID SubmissionId = FKFHelper.emptyGuid();

	/**
	 * The raw object last loaded, returned by getOriginalXmlSource; it is transient, so it is not
	 * kept when serialized.
	 */
	private transient java.lang.Object __source;

	public FKFELDSubmissionResponse() {
	}

	/**
	 * A null input leaves all defaults in place. A non-SoapObject input, such as a primitive, is
	 * stored as the source but sets no fields. Children with unknown names are skipped, because
	 * loadProperty returns false for them.
	 */
	public void loadFromSoap(java.lang.Object oj, FKFExtendedSoapSerializationEnvelope __envelope ) {
		if ( oj == null )
			return;
		AttributeContainer inObj = (AttributeContainer)oj;
		__source = inObj;
		if (inObj instanceof SoapObject)
		{
			SoapObject soapObject=(SoapObject)inObj;
			int size = soapObject.getPropertyCount();
			for (int i0=0;i0< size;i0++)
			{
				PropertyInfo info = soapObject.getPropertyInfo(i0);
				if (!loadProperty(info,soapObject, __envelope)) {
				}
			}
		}
	}

	
	/**
	 * Each value arrives either as a SoapPrimitive holding text or as an already typed object. The
	 * class check is exact, so a subclass of SoapPrimitive falls through to the typed branch.
	 * Returns true only when the name matches one of the five fields.
	 */
	protected boolean loadProperty(PropertyInfo info, SoapObject soapObject, FKFExtendedSoapSerializationEnvelope __envelope) {

		boolean __found = false;
		java.lang.Object j=info.getValue();
		if (info.name.equals("Broadcast"))
		{
			__found = true;
						if (j!=null){
							if (j.getClass().equals(SoapPrimitive.class)){
								SoapPrimitive j1=(SoapPrimitive)j;
								if(j1.toString()!=null){
									Broadcast=j1.toString();
								}
							}
							else if (j instanceof java.lang.String){
								Broadcast=(java.lang.String)j;
							}
						}
		}else
		if (info.name.equals("ErrorCount"))
		{
			__found = true;
						if (j!=null){
							if (j.getClass().equals(SoapPrimitive.class)){
								SoapPrimitive j1=(SoapPrimitive)j;
								if(j1.toString()!=null){
									// Text such as 3 becomes 3. Non-numeric text makes
									// Integer.parseInt throw NumberFormatException.
									ErrorCount= Integer.parseInt(j1.toString()) ;
								}
							}
							else if (j instanceof java.lang.Integer){
								ErrorCount=(java.lang.Integer)j;
							}
						}
		}else
		if (info.name.equals("Errors"))
		{
			__found = true;
									if (j!=null){
							j = (java.lang.Object) __envelope.get(j, FKFArrayOfValidationError.class, false);
							Errors = (FKFArrayOfValidationError)j;
						}
		}else
		if (info.name.equals("Status"))
		{
			__found = true;
						if (j!=null){
							if (j.getClass().equals(SoapPrimitive.class)){
								SoapPrimitive j1=(SoapPrimitive)j;
								if(j1.toString()!=null){
									// fromString returns null for any unrecognised text, so Status
									// can end up null.
									Status= FKFEnums.ValidationStatus.fromString(j1.toString());
								}
							}
							else if (j instanceof FKFEnums.ValidationStatus){
								Status=(FKFEnums.ValidationStatus)j;
							}
						}
		}else
					if (info.name.equals("SubmissionId"))
		{
			__found = true;
						if (j!=null){
							if (j.getClass().equals(SoapPrimitive.class)){
								SoapPrimitive j1=(SoapPrimitive)j;
								if(j1.toString()!=null){
									// Malformed text makes UUID.fromString throw
									// IllegalArgumentException.
									SubmissionId=java.util.UUID.fromString(j1.toString());
								}
							}
							else if (j instanceof java.util.UUID){
								SubmissionId=(java.util.UUID)j;
							}
						}
		}
					return __found;
	}

	/**
	 * Null fields are sent as NullSkip, and Status is sent as its enum name. Any index outside 0
	 * to 4 returns null.
	 */
	public java.lang.Object getProperty( int propertyIndex ) {
		return 
		propertyIndex == 0 
			? Broadcast != null ? Broadcast : SoapPrimitive.NullSkip 
			: propertyIndex == 1 
				? ErrorCount
				: propertyIndex == 2 	
					? Errors != null ? Errors : SoapPrimitive.NullSkip		
					: propertyIndex == 3 
						? Status != null ? Status.toString() : SoapPrimitive.NullSkip				
						: propertyIndex == 4 
							? SubmissionId : null;
	}

	public int getPropertyCount() {
		return 5;
	}

	public void setProperty( int arg0, java.lang.Object arg1 ) {
		
	}
	
	/**
	 * Errors is typed as a vector, while Status and SubmissionId are typed as strings to match
	 * getProperty. An index outside 0 to 4 leaves info unchanged.
	 */
	public void getPropertyInfo( int propertyIndex, java.util.Hashtable arg1, PropertyInfo info ) {
		if ( propertyIndex == 0 ) {
			info.type = PropertyInfo.STRING_CLASS;
			info.name = "Broadcast";
			info.namespace= "http://www.fmcsa.dot.gov/schemas/FMCSA.ELD.Infrastructure";
		}
		if ( propertyIndex == 1 ) {
			info.type = PropertyInfo.INTEGER_CLASS;
			info.name = "ErrorCount";
			info.namespace= "http://www.fmcsa.dot.gov/schemas/FMCSA.ELD.Infrastructure";
		}
		if ( propertyIndex == 2 ) {
			info.type = PropertyInfo.VECTOR_CLASS 
;
			info.name = "Errors";
			info.namespace= "http://www.fmcsa.dot.gov/schemas/FMCSA.ELD.Infrastructure";
		}
		if ( propertyIndex == 3 ) {
			info.type = PropertyInfo.STRING_CLASS;
			info.name = "Status";
			info.namespace= "http://www.fmcsa.dot.gov/schemas/FMCSA.ELD.Infrastructure";
		}
		if ( propertyIndex == 4 ) {
			info.type = PropertyInfo.STRING_CLASS;
			info.name = "SubmissionId";
			info.namespace= "http://www.fmcsa.dot.gov/schemas/FMCSA.ELD.Infrastructure";
		}
		
	}
	
	public Object getOriginalXmlSource()
	{
		return __source;
	}
	
}
