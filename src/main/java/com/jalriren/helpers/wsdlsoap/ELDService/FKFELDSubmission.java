/*
 * Holds one ELD output-file submission and exposes it to ksoap2 by index. getProperty supplies the
 * value, getPropertyInfo supplies the element name and type for the same index, and
 * getPropertyCount stops ksoap2 at 7. Adding a field means changing all three together, at the
 * same position.
 */
package com.jalriren.helpers.wsdlsoap.ELDService;

import java.util.Hashtable;

import org.ksoap2.serialization.AttributeContainer;
import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapPrimitive;

/**
 * Request data of Submit. Properties go out in the service's data-contract order, and null ones
 * are left out of the message.
 */
public class FKFELDSubmission
		extends AttributeContainer
		implements KvmSerializable {

	public String ELDIdentifier;
	public String ELDRegistrationId;
	public String OutputFileBody;
	public String OutputFileComment;
	public String OutputFilename;
	public Boolean Test;
	/**
	 * Defaults to V1, so a version is sent even when the caller sets none; setting it to null
	 * leaves the element out.
	 */
	public FKFEnums.FileVersion Version = FKFEnums.FileVersion.V1;

	public FKFELDSubmission() {
	}

	/**
	 * The indices 0 to 6 must match getPropertyInfo and getPropertyCount. Indices out of range
	 * yield null.
	 */
	public java.lang.Object getProperty( int propertyIndex ) {
		// Each null field becomes SoapPrimitive.NullSkip, so no element is written for it; for
		// example, with Test null only six elements go out.
		return
		propertyIndex == 0
			? ELDIdentifier != null ? ELDIdentifier : SoapPrimitive.NullSkip
			: propertyIndex == 1
				? ELDRegistrationId != null ? ELDRegistrationId : SoapPrimitive.NullSkip
				: propertyIndex == 2
					? OutputFileBody != null ? OutputFileBody : SoapPrimitive.NullSkip
					: propertyIndex == 3
						? OutputFileComment != null ? OutputFileComment : SoapPrimitive.NullSkip
						: propertyIndex == 4
							? OutputFilename != null ? OutputFilename : SoapPrimitive.NullSkip
							: propertyIndex == 5
								? Test != null ? Test : SoapPrimitive.NullSkip
								: propertyIndex == 6
									? Version != null ? Version.toString() : SoapPrimitive.NullSkip : null;
	}

	public int getPropertyCount() {
		return 7;
	}

	/**
	 * Does nothing; this class is only sent.
	 */
	public void setProperty( int arg0, java.lang.Object arg1 ) {

	}

	public void getPropertyInfo( int propertyIndex, Hashtable arg1, PropertyInfo info ) {
		info.namespace = "http://www.fmcsa.dot.gov/schemas/FMCSA.ELD.Infrastructure";
		// Set before the name checks, so every index except 5 is typed as a string, including
		// Version, which is sent as its toString text.
		info.type = PropertyInfo.STRING_CLASS;
		if ( propertyIndex == 0 ) {
			info.name = "ELDIdentifier";
		}
		if ( propertyIndex == 1 ) {
			info.name = "ELDRegistrationId";
		}
		if ( propertyIndex == 2 ) {
			info.name = "OutputFileBody";
		}
		if ( propertyIndex == 3 ) {
			info.name = "OutputFileComment";
		}
		if ( propertyIndex == 4 ) {
			info.name = "OutputFilename";
		}
		if ( propertyIndex == 5 ) {
			info.type = PropertyInfo.BOOLEAN_CLASS;
			info.name = "Test";
		}
		if ( propertyIndex == 6 ) {
			info.name = "Version";
		}
	}
}
