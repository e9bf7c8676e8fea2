/*
 * Extends the kSOAP serialization envelope so that binary values can travel as MTOM attachments
 * instead of inline base64. When writing, writeElement checks each value, and those chosen by the
 * mode fields and mtomMinimumSize become OutputSoapAttachment entries in the attachments table.
 * The XML then holds only a reference to each one. When reading, parse runs the superclass and
 * then calls resolveReference for every entry in that table.
 */
package com.obrinia.exksoap2.mtom;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Hashtable;

import org.ksoap2.serialization.MarshalBase64;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

/**
 * MTOM Implementation 
 *
 */
public class MTOMSoapSerializationEnvelope extends SoapSerializationEnvelope {
	private static final String XOPNS = "http://www.w3.org/2004/08/xop/include";

	
	/**
	 * With MTOM_Manual only BinaryObject wrappers and OutputSoapAttachment objects become
	 * attachments, while MTOM_Automatic also sends plain byte arrays and input streams as
	 * attachments.
	 */
	public static final int MTOM_None = 0;

	public static final int MTOM_Manual = 1;

	public static final int MTOM_Automatic = 2;

	public int mtomMode;

	/**
	 * Byte arrays shorter than this stay inline, and the default of 0 lets any length qualify.
	 * Streams are never checked against it.
	 */
	public int mtomMinimumSize;

	AttachmentDestinationManager destinationManager;

	public Hashtable attachments;

	public MTOMSoapSerializationEnvelope(int version) {
		super(version);
		mtomMinimumSize = 0;
		attachments = new Hashtable();
		destinationManager = new MemoryDestinationManager();
		mtomMode = MTOM_None;

		// Registering base64 marshalling lets byte arrays that are not sent as attachments be
		// written and read inline.
		MarshalBase64 base64 = new MarshalBase64();
		base64.register(this);			
		
	}

	public MTOMSoapSerializationEnvelope(int version,
			AttachmentDestinationManager adm) {
		super(version);
		mtomMinimumSize = 0;
		attachments = new Hashtable();
		destinationManager = new MemoryDestinationManager();
		mtomMode = MTOM_None;
		
		MarshalBase64 base64 = new MarshalBase64();
		base64.register(this);			
				
		// Replaces the default memory manager set just above.
		setAttachmentDestinationManager(adm);
	}

	public void setAttachmentDestinationManager(AttachmentDestinationManager adm) {
		destinationManager = adm;
	}

	private void finishMTOMAttachments() {
		Enumeration e = attachments.keys();

		while (e.hasMoreElements()) {
			String id = (String) e.nextElement();
			Object attachment = attachments.get(id);
			resolveReference(id, attachment);
		}
	}

	public void parse(XmlPullParser parser) throws IOException,
			XmlPullParserException {
		super.parse(parser);
		finishMTOMAttachments();

	}

	/**
	 * Strips a leading cid scheme, matched without regard to case, so "cid:part1" gives "part1".
	 * The trimmed href needs at least three characters for substring(0, 3).
	 */
	protected String getIdFromHref(String href) {

		href = href.trim();

		String newHref = href.substring(0, 3);

		if (newHref.equalsIgnoreCase("cid")) {
			newHref = href.substring(4);
			return newHref;
		} else { 
			return super.getIdFromHref(href);
		}		
	}

	/**
	 * A stream becomes an attachment whenever MTOM is on, whatever mtomMinimumSize says.
	 */
	boolean writeBinary(XmlSerializer writer, InputStream stream,
			PropertyInfo propertyInfo, Object marshalInfo, boolean isSwaRef,String contentType)
			throws IOException {
		if (mtomMode != MTOM_None) {
			OutputSoapAttachment a = new OutputSoapAttachment(stream);
			a.isSwaRef = isSwaRef;
			a.mimeType = contentType;
			writeAttachment(writer, a);
			return true;
		}
		return true;

	}

	boolean writeBinary(XmlSerializer writer, byte[] bytes,
			PropertyInfo propertyInfo, Object marshalInfo, boolean isSwaRef,String contentType)
			throws IOException {
		// With a minimum of 1024, a 500-byte array returns false and writes nothing, so the caller
		// writes it inline.
		if ((bytes.length >= this.mtomMinimumSize) && mtomMode != MTOM_None) {
			OutputSoapAttachment a = new OutputSoapAttachment(
					new ByteArrayInputStream(bytes));
			a.isSwaRef = isSwaRef;
			a.mimeType = contentType;
			writeAttachment(writer, a);
			return true;
		}
		return false;

	}

	protected void writeProperty(XmlSerializer writer, Object obj,
			PropertyInfo type) throws IOException{
		// With MTOM off, the wrapper gives way to its payload and the type is set to the payload's
		// class, so the superclass picks the marshaller for that class.
		if (obj instanceof BinaryObject) {
			if (mtomMode == MTOM_None) {
				BinaryObject b = (BinaryObject) obj;
				obj = b.getUnderlayingObject();
				type.type = obj.getClass();
			}
		}
		super.writeProperty(writer, obj, type);
	}

	protected void writeElement(XmlSerializer writer, Object element,
			PropertyInfo elementType, Object marshalInfo) throws IOException{

		// For a wrapped value, a stream or a large enough array becomes an attachment, a smaller
		// array is written as base64, and an OutputSoapAttachment is referenced in any mode.
		if (element instanceof BinaryObject) {
			BinaryObject binary = (BinaryObject) element;
			element = binary.getUnderlayingObject();

			if (element instanceof InputStream) {
				InputStream stream = (InputStream) element;
				if (writeBinary(writer, stream, elementType, marshalInfo,
						binary.isSwaRef,binary.contentType) == true)
					return;
			}
			if (element instanceof byte[]) {
				byte[] bytes = (byte[]) element;
				if (writeBinary(writer, bytes, elementType, marshalInfo,
						binary.isSwaRef,binary.contentType) == true)
					return;
				// below mtomMinimumSize or MTOM off: written inline as base64
				new MarshalBase64().writeInstance(writer, bytes);
				return;
			}
			if (element instanceof OutputSoapAttachment) {
				OutputSoapAttachment attachment = (OutputSoapAttachment) element;
				writeAttachment(writer, attachment);
				return;
			}
			super.writeElement(writer, element, elementType, marshalInfo);

		} else {
			// For an unwrapped value, an OutputSoapAttachment is referenced in Manual or Automatic
			// mode, while arrays and streams become attachments only in Automatic mode, and a
			// short array falls through to the superclass.
			if (mtomMode != MTOM_None) {

				if (element instanceof OutputSoapAttachment) {
					OutputSoapAttachment attachment = (OutputSoapAttachment) element;
					writeAttachment(writer, attachment);
					return;
				}

				if (element instanceof byte[]) {
					if (mtomMode == MTOM_Automatic) {
						byte[] bytes = (byte[]) element;
						if (writeBinary(writer, bytes, elementType,
								marshalInfo, false,null))
							return;
					}
				} else if (element instanceof InputStream) {
					if (mtomMode == MTOM_Automatic) {
						InputStream stream = (InputStream) element;
						writeBinary(writer, stream, elementType, marshalInfo,
								false,null);
						return;
					}

				}
			}
			super.writeElement(writer, element, elementType, marshalInfo);
		}
	}

	private void writeAttachment(XmlSerializer writer, OutputSoapAttachment a)
			throws IOException {
		// Writing the same attachment twice adds one table entry but two references.
		if (!attachments.containsKey(a.id)) {
			attachments.put(a.id, a);
		}

		// swaRef writes "cid:<id>" as element text, and otherwise an xop:Include child carries it
		// as href.
		if (a.isSwaRef) {
			writer.text("cid:" + a.id);
		} else {
			writer.startTag(XOPNS, "Include");
			writer.attribute("", "href", "cid:" + a.id);
			writer.endTag(XOPNS, "Include");

		}
	}

}
