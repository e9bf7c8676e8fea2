/*
 * Holds one binary payload for serialization as a byte array, an input stream, an incoming
 * attachment or an outgoing attachment, and each constructor fills just one of these fields. The
 * transient fields are left out of Java serialization, so only bytes and the two public fields
 * survive it.
 */
package com.obrinia.exksoap2.mtom;

import java.io.InputStream;
import java.io.Serializable;

/**
 * Wrapper class for attachments.
 * 
 */
public class BinaryObject implements Serializable {

	byte[] bytes;

	transient InputStream stream;

	transient SoapAttachment attachment;

	transient OutputSoapAttachment outputAttachment;

	public String contentType;

	public boolean isSwaRef;

	public BinaryObject(InputStream stream) {
		this.stream = stream;
	}

	public BinaryObject(byte[] bytes) {
		this.bytes = bytes;
	}

	public BinaryObject(SoapAttachment attachment) {
		this.attachment = attachment;
	}

	public BinaryObject(OutputSoapAttachment attachment) {
		outputAttachment = attachment;
	}

	/**
	 * Checks bytes, stream, attachment and outputAttachment in that order and returns the first
	 * that is non-null, or null when none is set.
	 */
	public Object getUnderlayingObject() {
		return bytes != null ? bytes : stream != null ? stream
				: attachment != null ? attachment
						: outputAttachment != null ? outputAttachment : null;
	}
}
