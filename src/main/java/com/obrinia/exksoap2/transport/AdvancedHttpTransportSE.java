/*
 * Adds a profile-aware call to the MTOM HTTP transport. It may first extend the envelope's
 * outgoing headers with WS-Addressing ones, then it always delegates to the four-argument call.
 */
package com.obrinia.exksoap2.transport;

import com.obrinia.exksoap2.mtom.MTOMHttpTransportSE;
import com.obrinia.exksoap2.ws_specifications.profile.WS_Profile;

import java.io.File;
import java.io.IOException;
import java.util.List;

import org.ksoap2.HeaderProperty;
import org.ksoap2.SoapEnvelope;
import org.xmlpull.v1.XmlPullParserException;

/**
 * MTOM HTTP transport that also applies a WS profile to the envelope before sending.
 */
public class AdvancedHttpTransportSE extends MTOMHttpTransportSE {

	public AdvancedHttpTransportSE(String url, int timeout) {
		super(url, timeout);
	}

	/**
	 * With WS-Addressing enabled in the profile, its headers are appended to the envelope's
	 * headers; then the envelope is sent as by the MTOM transport.
	 */
	public List call(String soapAction, SoapEnvelope envelope, List<HeaderProperty> headers, File outputFile,
			WS_Profile profile) throws IOException, XmlPullParserException {
		// With no profile, no Addressing, or Enabled false, the envelope is left as it is.
		if (profile != null && profile.Addressing != null && profile.Addressing.Enabled) {
			// The envelope is changed in place, so calling again with the same envelope appends a
			// second set of headers, each set with its own MessageID.
			envelope.headerOut = profile.Addressing.addHeaders(envelope.headerOut);
		}
		return super.call(soapAction, envelope, headers, outputFile);
	}
}
