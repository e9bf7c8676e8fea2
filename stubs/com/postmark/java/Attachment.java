/*
 * Stand-in for the old community Postmark client (com.postmark.java), which no registry serves:
 * one attachment (name, content type, base64 content).
 */
package com.postmark.java;

public class Attachment {
    String name;
    String contentType;
    String content;

    public Attachment() {
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    /** The content, already base64-encoded. */
    public void setContent(String content) {
        this.content = content;
    }
}
