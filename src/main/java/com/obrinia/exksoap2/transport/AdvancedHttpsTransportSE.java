/*
 * Adds the same profile-aware call to the MTOM HTTPS transport; host, port and file go to the
 * parent unchanged. The addressing step is a copy of the HTTP transport's, so a change to one
 * belongs in the other too.
 */
package com.obrinia.exksoap2.transport;

import com.obrinia.exksoap2.mtom.MTOMHttpsTransportSE;
import com.obrinia.exksoap2.ws_specifications.profile.WS_Profile;

import java.io.File;
import java.io.IOException;
import java.util.List;

import org.ksoap2.HeaderProperty;
import org.ksoap2.SoapEnvelope;
import org.xmlpull.v1.XmlPullParserException;

/**
 * HTTPS form of AdvancedHttpTransportSE. It is not a subclass of it, so callers can tell the two
 * apart and set the HTTPS connection's socket factory.
 */
public class AdvancedHttpsTransportSE extends MTOMHttpsTransportSE {

	public AdvancedHttpsTransportSE(String host, int port, String file, int timeout) {
		super(host, port, file, timeout);
	}

	/**
	 * With WS-Addressing enabled in the profile, its headers are appended to the envelope's
	 * headers; then the envelope is sent as by the MTOM transport.
	 */
	public List call(String soapAction, SoapEnvelope envelope, List<HeaderProperty> headers, File outputFile,
			WS_Profile profile) throws IOException, XmlPullParserException {
		if (profile != null && profile.Addressing != null && profile.Addressing.Enabled) {
			// headerOut is replaced with the longer array on the caller's envelope, which keeps it
			// after the call returns.
			envelope.headerOut = profile.Addressing.addHeaders(envelope.headerOut);
		}
		return super.call(soapAction, envelope, headers, outputFile);
	}
}
