/*
 * Stand-in for ksoap2-android (org.ksoap2.transport.HttpsTransportSE), which no registry serves:
 * HttpTransportSE over HTTPS. getServiceConnection returns the connection the next call will use,
 * so a caller can set its SSL socket factory first.
 */
package org.ksoap2.transport;

import java.io.File;
import java.io.IOException;
import java.net.Proxy;
import java.util.List;

import org.ksoap2.SoapEnvelope;
import org.xmlpull.v1.XmlPullParserException;

public class HttpsTransportSE extends HttpTransportSE {

    protected final String host;
    protected final int port;
    protected final String file;
    private HttpsServiceConnectionSE serviceConnection;

    public HttpsTransportSE(String host, int port, String file, int timeout) {
        this(null, host, port, file, timeout);
    }

    public HttpsTransportSE(Proxy proxy, String host, int port, String file, int timeout) {
        super(proxy, "https://" + host + ":" + port + file, timeout);
        this.host = host;
        this.port = port;
        this.file = file;
    }

    public ServiceConnection getServiceConnection() throws IOException {
        if (serviceConnection == null) {
            serviceConnection = new HttpsServiceConnectionSE(proxy, host, port, file, timeout);
        }
        return serviceConnection;
    }

    /** A connection serves one call; the next call opens a fresh one. */
    public List call(String soapAction, SoapEnvelope envelope, List headers, File outputFile)
            throws IOException, XmlPullParserException {
        try {
            return super.call(soapAction, envelope, headers, outputFile);
        } finally {
            serviceConnection = null;
        }
    }
}
