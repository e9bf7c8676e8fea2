/*
 * Lets Mime4j build message bodies backed by streams: binary parts become StreamBinaryBody and
 * text parts become StreamTextBody, which keeps the part's charset, each wrapping the input stream
 * Mime4j passes in.
 */
package com.obrinia.exksoap2.mtom;

import java.io.IOException;
import java.io.InputStream;

import org.apache.james.mime4j.dom.BinaryBody;
import org.apache.james.mime4j.dom.TextBody;
import org.apache.james.mime4j.message.BodyFactory;

/**
 * Custom Body Factory for Mime4j.
 * 
 */
public class CustomBodyFactory implements BodyFactory {
	public CustomBodyFactory() {

	}

	@Override
	public BinaryBody binaryBody(InputStream is) throws IOException {

		return new StreamBinaryBody(is);
	}

	@Override
	public TextBody textBody(InputStream is, String mimeCharset)
			throws IOException {

		return new StreamTextBody(is, mimeCharset);
	}
}
