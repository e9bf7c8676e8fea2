/*
 * Stand-in for Chilkat's CkHttpResponse (com.chilkatsoft, a licensed native library that no
 * registry serves): status code and body of one HTTP reply.
 */
package com.chilkatsoft;

public class CkHttpResponse {
    private final int statusCode;
    private final String body;

    CkHttpResponse(int statusCode, String body) {
        this.statusCode = statusCode;
        this.body = body;
    }

    public int get_StatusCode() {
        return statusCode;
    }

    public String bodyStr() {
        return body;
    }
}
