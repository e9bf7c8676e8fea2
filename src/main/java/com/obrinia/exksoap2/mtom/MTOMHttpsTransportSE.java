/*
 * Does over HTTPS what the MTOM HTTP transport does: it extends HttpsTransportSE, configured with
 * host, port, file path and timeout and optionally a proxy. It sends requests and reads responses
 * through the same MTOMTransportImplementation helpers, so both transports share one MTOM wire
 * handling.
 */
package com.obrinia.exksoap2.mtom;

import java.io.IOException;
import java.io.InputStream;
import java.net.Proxy;
import java.util.List;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.transport.HttpsTransportSE;
import org.ksoap2.transport.ServiceConnection;
import org.xmlpull.v1.XmlPullParserException;

public class MTOMHttpsTransportSE extends HttpsTransportSE {


	public MTOMHttpsTransportSE(String host, int port, String file, int timeout) {
		super(host, port, file, timeout);
	}

	public MTOMHttpsTransportSE(Proxy proxy, String host, int port, String file, int timeout) {
		super(proxy, host, port, file, timeout);
	}

	protected void parseResponse(SoapEnvelope envelope, InputStream is,List returnedHeaders)
	throws XmlPullParserException, IOException {
		InputStream newIs = MTOMTransportImplementation.parseResponse(envelope, is, returnedHeaders);
		// The helper's returned stream replaces the raw one before the superclass parses it.
		super.parseResponse(envelope, newIs, returnedHeaders);
	
	}

	protected void sendData(byte[] requestData, ServiceConnection connection,
			SoapEnvelope envelope) throws IOException {
		MTOMTransportImplementation.sendData(requestData, connection, envelope);
	}
	
	
}
