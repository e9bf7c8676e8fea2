/*
 * Wraps a stream supplied by the caller as a mime4j binary body.
 */
package com.obrinia.exksoap2.mtom;

import java.io.InputStream;

import org.apache.james.mime4j.dom.BinaryBody;

/**
 * Binary MIME body that hands out the stream it was given, without reading it into memory.
 */
public class StreamBinaryBody extends BinaryBody {

	private InputStream stream;

	public StreamBinaryBody(InputStream stream) {
		this.stream = stream;
	}

	@Override
	public InputStream getInputStream() {
		// The same stream object is returned every time, so one consumer's reads move it for all
		// consumers.
		return stream;
	}
}
