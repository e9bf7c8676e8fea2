/*
 * Stand-in for the old community Postmark client (com.postmark.java), which no registry serves:
 * one message; toJson gives the body of the API's /email request.
 */
package com.postmark.java;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PostmarkMessage {
    private String fromAddress;
    private String toAddress;
    private String replyToAddress;
    private String ccAddress;
    private String bccAddress;
    private String subject;
    private String htmlBody;
    private String textBody;
    private List<NameValuePair> headers;
    private List<Attachment> attachments;

    /** The body is HTML when isHTML, otherwise plain text. */
    public PostmarkMessage(String fromAddress, String toAddress, String replyToAddress, String ccAddress,
            String bccAddress, String subject, boolean isHTML, String body, List<NameValuePair> headers) {
        this.fromAddress = fromAddress;
        this.toAddress = toAddress;
        this.replyToAddress = replyToAddress;
        this.ccAddress = ccAddress;
        this.bccAddress = bccAddress;
        this.subject = subject;
        if (isHTML) {
            htmlBody = body;
        } else {
            textBody = body;
        }
        this.headers = headers;
    }

    public void setFromAddress(String fromAddress) {
        this.fromAddress = fromAddress;
    }

    public void setToAddress(String toAddress) {
        this.toAddress = toAddress;
    }

    public void setReplyToAddress(String replyToAddress) {
        this.replyToAddress = replyToAddress;
    }

    public void setHeaders(List<NameValuePair> headers) {
        this.headers = headers;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public void setTextBody(String textBody) {
        this.textBody = textBody;
    }

    public void setAttachments(List<Attachment> attachments) {
        this.attachments = attachments;
    }

    /** Null fields are left out. */
    String toJson() throws JSONException {
        JSONObject json = new JSONObject();
        json.putOpt("From", fromAddress);
        json.putOpt("To", toAddress);
        json.putOpt("Cc", ccAddress);
        json.putOpt("Bcc", bccAddress);
        json.putOpt("ReplyTo", replyToAddress);
        json.putOpt("Subject", subject);
        json.putOpt("HtmlBody", htmlBody);
        json.putOpt("TextBody", textBody);
        if (headers != null) {
            JSONArray array = new JSONArray();
            for (NameValuePair header : headers) {
                array.put(new JSONObject().put("Name", header.getName()).put("Value", header.getValue()));
            }
            json.put("Headers", array);
        }
        if (attachments != null) {
            JSONArray array = new JSONArray();
            for (Attachment attachment : attachments) {
                array.put(new JSONObject().putOpt("Name", attachment.name)
                        .putOpt("Content", attachment.content).putOpt("ContentType", attachment.contentType));
            }
            json.put("Attachments", array);
        }
        return json.toString();
    }
}
