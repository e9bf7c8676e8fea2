/*
 * Stand-in for the old community Postmark client (com.postmark.java), which no registry serves:
 * POSTs a message's JSON to <base>/email with the server token header. <base> is the setting
 * (system property) postmark.base.url, which points at this machine unless set; the real
 * Postmark host is never used by default.
 */
package com.postmark.java;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class PostmarkClient {
    static final String BASE_URL = System.getProperty("postmark.base.url", "http://127.0.0.1:8091");

    private final String serverToken;

    public PostmarkClient(String serverToken) {
        this.serverToken = serverToken;
    }

    /** Returns the API's JSON reply; an HTTP error or no connection is a PostmarkException. */
    public String sendMessage(PostmarkMessage message) throws PostmarkException {
        try {
            byte[] body = message.toJson().getBytes("UTF-8");
            HttpURLConnection connection = (HttpURLConnection) new URL(BASE_URL + "/email").openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Accept", "application/json");
            connection.setRequestProperty("Content-Type", "application/json");
            connection.setRequestProperty("X-Postmark-Server-Token", serverToken);
            connection.setFixedLengthStreamingMode(body.length);
            OutputStream os = connection.getOutputStream();
            os.write(body);
            os.close();
            int status = connection.getResponseCode();
            InputStream is = status >= 300 ? connection.getErrorStream() : connection.getInputStream();
            ByteArrayOutputStream reply = new ByteArrayOutputStream();
            if (is != null) {
                byte[] buffer = new byte[4096];
                for (int n; (n = is.read(buffer)) != -1; ) {
                    reply.write(buffer, 0, n);
                }
                is.close();
            }
            connection.disconnect();
            if (status >= 300) {
                throw new PostmarkException("HTTP " + status + ": " + reply.toString("UTF-8"));
            }
            return reply.toString("UTF-8");
        } catch (PostmarkException e) {
            throw e;
        } catch (Exception e) {
            throw new PostmarkException("Cannot send the message: " + e, e);
        }
    }
}
