/*
 * Stand-in for the old community Postmark client (com.postmark.java), which no registry serves:
 * a failed send (no connection, or an error reply from the API).
 */
package com.postmark.java;

public class PostmarkException extends Exception {
    public PostmarkException(String message) {
        super(message);
    }

    public PostmarkException(String message, Throwable cause) {
        super(message, cause);
    }
}
