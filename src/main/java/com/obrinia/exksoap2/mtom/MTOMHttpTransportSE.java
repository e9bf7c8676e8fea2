/*
 * A SOAP transport over HTTP that keeps the HttpTransportSE flow but sends both wire steps through
 * MTOMTransportImplementation. Request bytes go out through its sendData, and each response goes
 * first to its parseResponse; the superclass then parses the stream that call returns into the
 * envelope. The constructors only pass proxy, URL, timeout and content-length settings on to the
 * superclass.
 */
package com.obrinia.exksoap2.mtom;

import java.io.IOException;
import java.io.InputStream;
import java.net.Proxy;
import java.util.List;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.ksoap2.transport.ServiceConnection;
import org.xmlpull.v1.XmlPullParserException;

public class MTOMHttpTransportSE extends HttpTransportSE {

	public MTOMHttpTransportSE(String url) {
		super(url);

	}

	public MTOMHttpTransportSE(Proxy proxy, String url) {
		super(proxy, url);	
	}

	public MTOMHttpTransportSE(String url, int timeout) {
		super(url, timeout);			
	}

	public MTOMHttpTransportSE(Proxy proxy, String url, int timeout) {
		super(proxy, url, timeout);
	}

	public MTOMHttpTransportSE(String url, int timeout, int contentLength) {
		super(url, timeout, contentLength);	
	}

	public MTOMHttpTransportSE(Proxy proxy, String url, int timeout,
			int contentLength) {
		super(proxy, url, timeout, contentLength);
	}

	protected void parseResponse(SoapEnvelope envelope, InputStream is,List returnedHeaders)
	throws XmlPullParserException, IOException {
		// The superclass parses the stream the helper returns, not the raw response stream.
		InputStream newIs = MTOMTransportImplementation.parseResponse(envelope, is, returnedHeaders);
		super.parseResponse(envelope, newIs, returnedHeaders);
	
	}

	protected void sendData(byte[] requestData, ServiceConnection connection,
			SoapEnvelope envelope) throws IOException {
		// The superclass's own send is never called, so writing the request is left entirely to
		// the helper.
		MTOMTransportImplementation.sendData(requestData, connection, envelope);
	}
	
	
}
