/*
 * Holds the WS-Addressing values of one message and turns them into kxml header elements appended
 * after any existing headers. Enabled is read by the transports, not by addHeaders.
 */
package com.obrinia.exksoap2.ws_specifications.addressing;

import java.util.Arrays;
import java.util.UUID;
import java.util.Vector;

import org.kxml2.kdom.Element;
import org.kxml2.kdom.Node;

/**
 * WS-Addressing 1.0 headers of one message. Nothing is added unless Enabled is set.
 */
public class WS_Addressing {

	public static final String NAMESPACE = "http://www.w3.org/2005/08/addressing";

	public String To;

	public String ReplyTo;

	public String Action;

	public boolean Enabled;

	public WS_Addressing() {
	}

	/**
	 * Returns the given headers followed by Action, a new MessageID (urn:uuid:...), ReplyTo/Address
	 * and To. A header whose value is null is left out.
	 */
	public Element[] addHeaders(Element[] headers) {
		Vector<Element> result = new Vector<Element>();
		// A null array counts as no headers.
		if (headers != null) {
			result.addAll(Arrays.asList(headers));
		}
		if (Action != null) {
			result.add(element("Action", Action));
		}
		// Added on every call with a new random UUID, so each call yields a different MessageID.
		result.add(element("MessageID", "urn:uuid:" + UUID.randomUUID().toString()));
		if (ReplyTo != null) {
			// The ReplyTo value goes into an Address child, and ReplyTo itself has no text.
			Element replyTo = element("ReplyTo", null);
			replyTo.addChild(Node.ELEMENT, element("Address", ReplyTo));
			result.add(replyTo);
		}
		if (To != null) {
			result.add(element("To", To));
		}
		return result.toArray(new Element[result.size()]);
	}

	private static Element element(String name, String text) {
		Element element = new Element();
		element.setNamespace(NAMESPACE);
		element.setName(name);
		// With null text the element stays empty.
		if (text != null) {
			element.addChild(Node.TEXT, text);
		}
		return element;
	}
}
