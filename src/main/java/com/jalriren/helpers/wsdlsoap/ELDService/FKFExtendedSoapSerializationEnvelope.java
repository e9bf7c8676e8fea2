/*
 * Adds the conversion that the data classes' loadFromSoap methods depend on: get turns a raw reply
 * value into a data class, an enum or a simple Java value. Data classes are found by reflection.
 * Any class with a public loadFromSoap(Object, FKFExtendedSoapSerializationEnvelope) method is
 * built that way, while every other class is parsed from text.
 */
package com.jalriren.helpers.wsdlsoap.ELDService;

import com.obrinia.exksoap2.serialization.ExSoapSerializationEnvelope;

import java.util.UUID;

import org.ksoap2.serialization.SoapPrimitive;

/**
 * Envelope of the ELD submission service. Types stay implicit: the service's data contracts take
 * no xsi:type attributes.
 */
public class FKFExtendedSoapSerializationEnvelope extends ExSoapSerializationEnvelope {

	public FKFExtendedSoapSerializationEnvelope(int version) {
		super(version);
		// Set after super, so it overrides whatever the base constructor chose.
		implicitTypes = true;
	}

	/**
	 * Converts a value read from the reply into cl: a class with loadFromSoap is created and
	 * loaded from it; enums, strings, numbers, booleans and GUIDs are parsed from its text. null
	 * gives null. typeFromClass is accepted as the generated callers pass it; the reply's own type
	 * attributes are not consulted either way, since this service names none.
	 */
	public Object get(Object source, Class cl, boolean typeFromClass) {
		if (source == null) {
			return null;
		}
		try {
			try {
				// Tried first for every class; NoSuchMethodException is the sign to fall through
				// to the simple-value cases.
				java.lang.reflect.Method load = cl.getMethod("loadFromSoap", Object.class, FKFExtendedSoapSerializationEnvelope.class);
				// newInstance needs an accessible no-argument constructor on cl.
				Object obj = cl.newInstance();
				load.invoke(obj, source, this);
				return obj;
			} catch (NoSuchMethodException e) {
				// not a data class: a simple value below
			}
			if (cl.isInstance(source)) {
				return source;
			}
			// Only a SoapPrimitive carries text; any other object that is not already a cl gives
			// null, for example a SoapObject asked for as a String.
			String text = source instanceof SoapPrimitive ? source.toString() : null;
			if (text == null) {
				return null;
			}
			if (cl.isEnum()) {
				return cl.getMethod("fromString", String.class).invoke(null, text);
			}
			if (cl == String.class) {
				return text;
			}
			if (cl == Integer.class) {
				// Numbers are trimmed before parsing, so " 12 " gives 12, while String results
				// keep their spaces.
				return Integer.valueOf(text.trim());
			}
			if (cl == Long.class) {
				return Long.valueOf(text.trim());
			}
			if (cl == Boolean.class) {
				return Boolean.valueOf(text.trim());
			}
			if (cl == Double.class) {
				return Double.valueOf(text.trim());
			}
			if (cl == UUID.class) {
				return UUID.fromString(text.trim());
			}
			throw new IllegalArgumentException("Cannot convert " + source + " to " + cl);
		} catch (RuntimeException e) {
			// Runtime errors such as NumberFormatException pass through unchanged; checked
			// reflection errors are wrapped, and an InvocationTargetException is first unwrapped
			// to the exception the target threw.
			throw e;
		} catch (java.lang.reflect.InvocationTargetException e) {
			throw new RuntimeException(e.getCause());
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}
