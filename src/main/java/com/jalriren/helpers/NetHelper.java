/*
 * Fetches a URL with HttpURLConnection and returns the whole response body as a byte array held in
 * memory.
 */
package com.jalriren.helpers;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Plain HTTP downloads.
 */
public class NetHelper {

    /**
     * Reads the whole body of url; a reply other than 200 throws.
     */
    public static byte[] imageByter(String url) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            // Any status other than 200, including 204 or 206, throws before the body is read.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK)
                throw new IOException("HTTP " + connection.getResponseCode() + " for " + url);
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            // read returns -1 at end of stream. Only n bytes are copied each time, because the
            // last chunk rarely fills the 4096-byte buffer.
            while ((n = in.read(buffer)) != -1)
                out.write(buffer, 0, n);
            in.close();
            return out.toByteArray();
        } finally {
            // Runs whether the method returns or throws, so the connection is released on both
            // paths.
            connection.disconnect();
        }
    }
}
