/*
 * Stand-in for ksoap2-android (org.ksoap2.transport.ServiceConnection), which no registry serves:
 * one HTTP exchange as the transports use it.
 */
package org.ksoap2.transport;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

public interface ServiceConnection {
    void setRequestProperty(String key, String value) throws IOException;

    void setRequestMethod(String method) throws IOException;

    void setFixedLengthStreamingMode(int contentLength);

    void setChunkedStreamingMode();

    OutputStream openOutputStream() throws IOException;

    int getResponseCode() throws IOException;

    /** The reply's headers as HeaderProperty, the status line with a null key. */
    List getResponseProperties() throws IOException;

    InputStream openInputStream() throws IOException;

    InputStream getErrorStream();

    void disconnect();
}
