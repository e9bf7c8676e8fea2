/*
 * Enums for values exchanged with the service, each carrying a numeric code. fromString matches
 * the exact, case-sensitive constant name and returns null for anything else. A null argument
 * throws NullPointerException, because value.equals is called on it.
 */
package com.jalriren.helpers.wsdlsoap.ELDService;

public class FKFEnums	{
	public static enum FileVersion {
		V1(1);
		private int code;
		private FileVersion(int code) {
			this.code = code;
		}
		public int getCode() {
			return code;
		}
		public static FileVersion fromString( String value )
	    {
	    	if ( value.equals( "V1" ) )
	    		return V1;
	        
	    	return null;
	    }		}		public static enum ValidationStatus {
		Valid(1),
		Error(2),
		Warning(3),
		Information(4),
		NotValidated(5);
		private int code;
		private ValidationStatus(int code) {
			this.code = code;
		}
		public int getCode() {
			return code;
		}
		/**
		 * The numeric codes play no part here; for example, the text Error maps to Error (code 2),
		 * but 2 maps to null.
		 */
		public static ValidationStatus fromString( String value )
	    {
	    	if ( value.equals( "Valid" ) )
	    		return Valid;
	    	if ( value.equals( "Error" ) )
	    		return Error;
	    	if ( value.equals( "Warning" ) )
	    		return Warning;
	    	if ( value.equals( "Information" ) )
	    		return Information;
	    	if ( value.equals( "NotValidated" ) )
	    		return NotValidated;
	        
	    	return null;
	    }		}	}
