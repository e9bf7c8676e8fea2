/*
 * Stand-in for ksoap2-android (org.ksoap2.transport.HttpTransportSE), which no registry serves.
 * Written from this project's callers: it serialises the envelope with kxml2's KXmlSerializer,
 * POSTs it over HttpURLConnection (SOAP 1.2: application/soap+xml with the action parameter;
 * SOAP 1.1: text/xml and a SOAPAction header), and parses the reply (gzip allowed) with kxml2's
 * KXmlParser into the envelope. An HTTP error status is parsed when it carries XML (a SOAP
 * Fault), and is an IOException otherwise.
 */
package org.ksoap2.transport;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Proxy;
import java.util.List;
import java.util.zip.GZIPInputStream;

import org.ksoap2.HeaderProperty;
import org.ksoap2.SoapEnvelope;
import org.kxml2.io.KXmlParser;
import org.kxml2.io.KXmlSerializer;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

public class HttpTransportSE extends Transport {

    private static final String USER_AGENT = "ksoap2-android";

    public HttpTransportSE(String url) {
        this(null, url);
    }

    public HttpTransportSE(Proxy proxy, String url) {
        this(proxy, url, 20000);
    }

    public HttpTransportSE(String url, int timeout) {
        this(null, url, timeout);
    }

    public HttpTransportSE(Proxy proxy, String url, int timeout) {
        this(proxy, url, timeout, 262144);
    }

    public HttpTransportSE(String url, int timeout, int contentLength) {
        this(null, url, timeout, contentLength);
    }

    public HttpTransportSE(Proxy proxy, String url, int timeout, int contentLength) {
        super(proxy, url, timeout, contentLength);
    }

    /** A new connection for each call. */
    public ServiceConnection getServiceConnection() throws IOException {
        return new ServiceConnectionSE(proxy, url, timeout);
    }

    /**
     * outputFile is ignored in this stub and the response is always buffered in memory; ksoap2
     * writes the response to that file when one is given and parses it from there.
     */
    public List call(String soapAction, SoapEnvelope envelope, List headers, File outputFile)
            throws IOException, XmlPullParserException {
        byte[] requestData = createRequestData(envelope);
        requestDump = debug ? new String(requestData, "UTF-8") : null;
        responseDump = null;

        ServiceConnection connection = getServiceConnection();
        try {
            connection.setRequestProperty("User-Agent", USER_AGENT);
            if (envelope.version >= SoapEnvelope.VER12) {
                connection.setRequestProperty("Content-Type", "application/soap+xml;charset=utf-8"
                        + (soapAction == null ? "" : ";action=\"" + soapAction + "\""));
            } else {
                connection.setRequestProperty("SOAPAction", "\"" + (soapAction == null ? "" : soapAction) + "\"");
                connection.setRequestProperty("Content-Type", "text/xml;charset=utf-8");
            }
            connection.setRequestProperty("Accept-Encoding", "gzip");
            if (headers != null) {
                for (Object header : headers) {
                    HeaderProperty hp = (HeaderProperty) header;
                    connection.setRequestProperty(hp.getKey(), hp.getValue());
                }
            }
            connection.setRequestMethod("POST");
            sendData(requestData, connection, envelope);

            int status = connection.getResponseCode();
            List returnedHeaders = connection.getResponseProperties();
            boolean xml = false;
            boolean gzip = false;
            for (Object header : returnedHeaders) {
                HeaderProperty hp = (HeaderProperty) header;
                if ("Content-Type".equalsIgnoreCase(hp.getKey()) && hp.getValue() != null && hp.getValue().contains("xml")) {
                    xml = true;
                }
                if ("Content-Encoding".equalsIgnoreCase(hp.getKey()) && "gzip".equalsIgnoreCase(hp.getValue())) {
                    gzip = true;
                }
            }
            InputStream is = status >= 300 ? connection.getErrorStream() : connection.openInputStream();
            if (status >= 300 && (!xml || is == null)) {
                // A plain IOException with the status only in its message is thrown here; ksoap2's
                // HttpTransportSE throws HttpResponseException, an IOException that also carries
                // the status code and the response headers.
                throw new IOException("HTTP request failed, HTTP status: " + status);
            }
            if (is == null) {
                return returnedHeaders;
            }
            if (gzip) {
                is = new GZIPInputStream(is);
            }
            byte[] responseData = readAll(is);
            if (debug) {
                responseDump = new String(responseData, "UTF-8");
            }
            if (responseData.length > 0) {
                parseResponse(envelope, new ByteArrayInputStream(responseData), returnedHeaders);
            }
            return returnedHeaders;
        } finally {
            connection.disconnect();
        }
    }

    protected byte[] createRequestData(SoapEnvelope envelope) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream(bufferLength);
        XmlSerializer writer = new KXmlSerializer();
        writer.setOutput(bos, "UTF-8");
        envelope.write(writer);
        writer.flush();
        return bos.toByteArray();
    }

    /** Writes the request body with its exact length. */
    protected void sendData(byte[] requestData, ServiceConnection connection, SoapEnvelope envelope)
            throws IOException {
        connection.setFixedLengthStreamingMode(requestData.length);
        OutputStream os = connection.openOutputStream();
        os.write(requestData, 0, requestData.length);
        os.flush();
        os.close();
    }

    protected void parseResponse(SoapEnvelope envelope, InputStream is, List returnedHeaders)
            throws XmlPullParserException, IOException {
        XmlPullParser parser = new KXmlParser();
        parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
        parser.setInput(is, null);
        envelope.parse(parser);
        is.close();
    }

    private byte[] readAll(InputStream is) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream(bufferLength);
        byte[] buffer = new byte[8192];
        int n;
        while ((n = is.read(buffer)) != -1) {
            bos.write(buffer, 0, n);
        }
        is.close();
        return bos.toByteArray();
    }
}
