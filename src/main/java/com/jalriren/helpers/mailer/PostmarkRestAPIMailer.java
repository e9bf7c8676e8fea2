/*
 * Sends plain-text mail through the Postmark Java client using the api_token constant. One
 * PostmarkMessage per instance collects file attachments as base64 content. sendMail fills in
 * addresses, subject, body and a fixed header, sends, and lets a PostmarkException propagate. The
 * constructor is package-private, and the string-attachment overload does nothing.
 */
package com.jalriren.helpers.mailer;

import android.util.Base64;

import com.postmark.java.Attachment;
import com.postmark.java.NameValuePair;
import com.postmark.java.PostmarkClient;
import com.postmark.java.PostmarkException;
import com.postmark.java.PostmarkMessage;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

public class PostmarkRestAPIMailer implements SenderIntf{
    private static String api_token = "YOUR_POSTMARK_API_TOKEN";

    /**
     * The same message object is reused by every sendMail on this instance, so attachments added
     * earlier go out with every later send.
     */
    PostmarkMessage message = new PostmarkMessage(null, null, null, null, null, null, false, null, null);
    Vector<Attachment> v = new Vector<Attachment>();

    PostmarkRestAPIMailer() {}

    @Override
    public void addAttachment(String filename, String msg) {

    }

    /**
     * Always returns null; a Postmark failure is printed to stdout and thrown to the caller.
     */
    @Override
    public String sendMail(String subject_in, String body, String sender, String recipients) throws Exception {

        List<NameValuePair> headers = new ArrayList<NameValuePair>();

        headers.add(new NameValuePair("HEADER", "test"));
        String toAddress = recipients;
        String fromAddress = sender;
        String subject = subject_in;
        String content = body;

        message.setFromAddress(fromAddress);
        message.setToAddress(toAddress);
        // Replies go back to the sender address.
        message.setReplyToAddress(fromAddress);
        message.setHeaders(headers);
        message.setSubject(subject);
        message.setTextBody(content);

        // A new client is created per send with the static token.
        PostmarkClient client = new PostmarkClient(api_token);

        try {
            client.sendMessage(message);
        } catch (PostmarkException pe) {
            System.out.println("An error has occured : " + pe.getMessage());
            throw pe;
        }


        return null;

    }

    public void addAttachment(File file) throws Exception  {
        Attachment attachment = new Attachment();
        attachment.setContentType("application/octet-stream");
        attachment.setName(file.getName());
        // The int cast limits the buffer to files below 2 GiB.
        byte[] ba = new byte[(int) file.length()];
        FileInputStream fis = new FileInputStream(file);
        fis.read(ba);
        fis.close();
        attachment.setContent(Base64.encodeToString(ba, Base64.DEFAULT));

        v.add(attachment);
        // The same vector is set each time, so the message always lists every file added so far.
        message.setAttachments(v);
    }
}
