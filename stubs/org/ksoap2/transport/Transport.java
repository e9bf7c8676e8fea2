/*
 * Stand-in for ksoap2-android (org.ksoap2.transport.Transport), which no registry serves: the
 * endpoint, timeout and debug dumps shared by the HTTP transports.
 */
package org.ksoap2.transport;

import java.io.File;
import java.io.IOException;
import java.net.Proxy;
import java.util.List;

import org.ksoap2.SoapEnvelope;
import org.xmlpull.v1.XmlPullParserException;

public abstract class Transport {

    protected Proxy proxy;
    protected String url;
    /** Connect and read timeout, in milliseconds. */
    protected int timeout;
    /** Initial size of the request and response buffers. */
    protected int bufferLength;

    /** When true, requestDump and responseDump keep the last request and response text. */
    public boolean debug;
    public String requestDump;
    public String responseDump;

    public Transport(Proxy proxy, String url, int timeout, int bufferLength) {
        this.proxy = proxy;
        this.url = url;
        this.timeout = timeout;
        this.bufferLength = bufferLength;
    }

    /** The connection the next call uses. */
    public abstract ServiceConnection getServiceConnection() throws IOException;

    public List call(String soapAction, SoapEnvelope envelope) throws IOException, XmlPullParserException {
        return call(soapAction, envelope, null, null);
    }

    /**
     * Posts the envelope with the given extra HTTP headers (HeaderProperty) and parses the reply
     * into it. Returns the reply's headers.
     */
    public abstract List call(String soapAction, SoapEnvelope envelope, List headers, File outputFile)
            throws IOException, XmlPullParserException;
}
