/*
 * Stand-in for Chilkat's CkEmail (com.chilkatsoft, a licensed native library that no registry
 * serves): holds a message's subject, body, sender, recipients and attachments; getMime writes
 * them as a plain MIME message (multipart/mixed when there are attachments).
 */
package com.chilkatsoft;

import android.util.Base64;

import java.util.ArrayList;

public class CkEmail {
    private String subject = "";
    private String body = "";
    private String from = "";
    private final ArrayList<String> to = new ArrayList<String>();
    private final ArrayList<String> attachmentNames = new ArrayList<String>();
    private final ArrayList<byte[]> attachmentData = new ArrayList<byte[]>();

    public CkEmail() {
    }

    public void put_Subject(String subject) {
        this.subject = subject;
    }

    public void put_Body(String body) {
        this.body = body;
    }

    public void put_From(String from) {
        this.from = from;
    }

    /** An empty friendly name gives the bare address. */
    public boolean AddTo(String friendlyName, String emailAddress) {
        to.add(friendlyName == null || friendlyName.length() == 0 ? emailAddress : "\"" + friendlyName + "\" <" + emailAddress + ">");
        return true;
    }

    public boolean AddDataAttachment(String filename, CkByteData data) {
        attachmentNames.add(filename);
        attachmentData.add(data.toByteArray());
        return true;
    }

    /**
     * Header text is written as given, with non-ASCII subjects and names left unencoded, while
     * Chilkat's CkEmail encodes such headers itself.
     */
    public String getMime() {
        StringBuilder mime = new StringBuilder();
        mime.append("From: ").append(from).append("\r\n");
        mime.append("To: ").append(android.text.TextUtils.join(", ", to)).append("\r\n");
        mime.append("Subject: ").append(subject).append("\r\n");
        mime.append("MIME-Version: 1.0\r\n");
        String textPart = "Content-Type: text/plain; charset=utf-8\r\n\r\n" + body + "\r\n";
        if (attachmentNames.isEmpty()) {
            return mime.append(textPart).toString();
        }
        String boundary = "----=_Part_" + Long.toHexString(System.nanoTime());
        mime.append("Content-Type: multipart/mixed; boundary=\"").append(boundary).append("\"\r\n\r\n");
        mime.append("--").append(boundary).append("\r\n").append(textPart);
        for (int i = 0; i < attachmentNames.size(); i++) {
            mime.append("--").append(boundary).append("\r\n");
            mime.append("Content-Type: application/octet-stream; name=\"").append(attachmentNames.get(i)).append("\"\r\n");
            mime.append("Content-Disposition: attachment; filename=\"").append(attachmentNames.get(i)).append("\"\r\n");
            mime.append("Content-Transfer-Encoding: base64\r\n\r\n");
            mime.append(Base64.encodeToString(attachmentData.get(i), Base64.CRLF)).append("\r\n");
        }
        return mime.append("--").append(boundary).append("--\r\n").toString();
    }
}
