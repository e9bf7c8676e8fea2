/*
 * Wraps a caller's stream and charset name as a mime4j text body; getReader decodes that stream.
 */
package com.obrinia.exksoap2.mtom;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UnsupportedEncodingException;

import org.apache.james.mime4j.dom.TextBody;

/**
 * Text MIME body over the stream it was given; a missing charset reads as US-ASCII, the MIME
 * default.
 */
public class StreamTextBody extends TextBody {

	private InputStream stream;

	private String mimeCharset;

	public StreamTextBody(InputStream stream, String mimeCharset) {
		this.stream = stream;
		this.mimeCharset = mimeCharset;
	}

	@Override
	public InputStream getInputStream() {
		return stream;
	}

	@Override
	public String getMimeCharset() {
		// Returns the name as it was given, which may be null even though getReader then falls
		// back.
		return mimeCharset;
	}

	@Override
	public Reader getReader() throws UnsupportedEncodingException {
		// Each call makes a new reader over the one shared stream; an unknown charset name makes
		// the InputStreamReader constructor throw UnsupportedEncodingException.
		return new InputStreamReader(stream, mimeCharset != null ? mimeCharset : "US-ASCII");
	}
}
