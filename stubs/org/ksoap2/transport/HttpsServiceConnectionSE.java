/*
 * Stand-in for ksoap2-android (org.ksoap2.transport.HttpsServiceConnectionSE), which no registry
 * serves: a ServiceConnection over javax.net.ssl.HttpsURLConnection whose socket factory the
 * caller may set (for a client certificate and its own trust managers).
 */
package org.ksoap2.transport;

import java.io.IOException;
import java.net.Proxy;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

public class HttpsServiceConnectionSE extends ServiceConnectionSE {

    public HttpsServiceConnectionSE(Proxy proxy, String host, int port, String file, int timeout) throws IOException {
        super(proxy, new URL("https", host, port, file), timeout);
    }

    public void setSSLSocketFactory(SSLSocketFactory sf) {
        ((HttpsURLConnection) connection).setSSLSocketFactory(sf);
    }
}
