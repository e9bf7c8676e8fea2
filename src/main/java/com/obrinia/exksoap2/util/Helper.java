/*
 * Static helpers for the SOAP layer: reading an attribute from a container, writing a pull
 * parser's current element back out with kxml's serializer, and copying one stream into another.
 */
package com.obrinia.exksoap2.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringWriter;

import org.ksoap2.serialization.AttributeContainer;
import org.kxml2.io.KXmlSerializer;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class Helper {

	/**
	 * Returns the attribute's value, or null when the container has no such attribute.
	 */
	public static Object getAttribute(AttributeContainer container, String name, String namespace) {
		// The container takes the namespace first, so the two arguments swap places here.
		return container.getAttribute(namespace, name);
	}

	/**
	 * Writes the element the parser is on, with everything inside it, back to XML text, and leaves
	 * the parser on the element's end tag. Namespaces declared outside the element are declared on
	 * it, so the text stands on its own.
	 */
	public static String getOuterXml(XmlPullParser parser) throws IOException, XmlPullParserException {
		StringWriter text = new StringWriter();
		KXmlSerializer writer = new KXmlSerializer();
		writer.setOutput(text);
		// The loop stops at the end tag found at this depth, which is the start element's own end
		// tag.
		int startDepth = parser.getDepth();
		int event = parser.getEventType();
		do {
			if (event == XmlPullParser.START_TAG) {
				int depth = parser.getDepth();
				// The start element declares every namespace in scope, inherited ones included.
				// Deeper elements declare only the namespaces new at their own depth, e.g. a child
				// adding one prefix adds one declaration.
				int from = depth == startDepth ? 0 : parser.getNamespaceCount(depth - 1);
				for (int i = from; i < parser.getNamespaceCount(depth); i++) {
					String prefix = parser.getNamespacePrefix(i);
					// A null prefix means the default namespace, which setPrefix takes as "".
					// Prefixes must be set before startTag so that they are declared on that tag.
					writer.setPrefix(prefix == null ? "" : prefix, parser.getNamespaceUri(i));
				}
				writer.startTag(parser.getNamespace(), parser.getName());
				for (int i = 0; i < parser.getAttributeCount(); i++) {
					writer.attribute(parser.getAttributeNamespace(i), parser.getAttributeName(i), parser.getAttributeValue(i));
				}
			} else if (event == XmlPullParser.END_TAG) {
				writer.endTag(parser.getNamespace(), parser.getName());
				if (parser.getDepth() == startDepth) {
					// Breaking before next() is what leaves the parser on the end tag.
					break;
				}
			} else if (event == XmlPullParser.TEXT) {
				// next() reports CDATA and entity references as TEXT and skips comments, so these
				// three cases cover everything it yields inside an element.
				writer.text(parser.getText());
			}
			event = parser.next();
		} while (event != XmlPullParser.END_DOCUMENT);
		// Pending output reaches the StringWriter only after flush.
		writer.flush();
		return text.toString();
	}

	/**
	 * Copies the whole input to the output; neither stream is closed.
	 */
	public static void copy(InputStream in, OutputStream out) throws IOException {
		byte[] buffer = new byte[8192];
		int n;
		// read returns -1 only at the end of input; each n may be smaller than the buffer.
		while ((n = in.read(buffer)) != -1) {
			out.write(buffer, 0, n);
		}
		out.flush();
	}
}
