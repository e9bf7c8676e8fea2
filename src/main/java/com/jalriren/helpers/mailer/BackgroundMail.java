/*
 * Collects the mail fields through setters, and send then starts the background run. That run
 * builds an SMIMEMailer, adds each attachment in insertion order and sends the mail. Call all
 * setters before send, because the background thread reads the fields without locking. Any
 * exception is turned into text, so the result is either null or a message, never a throw.
 */
package com.jalriren.helpers.mailer;

import android.app.Activity;

import com.jalriren.helpers.AsyncTaskerHelper;

import java.util.ArrayList;

/**
 * Sends one ELD email in the background through SMIMEMailer, with a progress dialog, then a toast:
 * success when the sender returns null, otherwise its error text.
 */
public class BackgroundMail extends AsyncTaskerHelper {
    private String userName;
    private String password;
    private String mailTo;
    private String subject;
    private String body;
    /**
     * Each setMailFileAttatchment call appends here; nothing ever removes entries.
     */
    private ArrayList<MailFile> attachments = new ArrayList<MailFile>();

    public BackgroundMail(Activity activity) {
        super(activity, "Sending ELD email", "ELD email");
    }

    /**
     * The sender (From) address.
     */
    public void setGmailUserName(String userName) {
        this.userName = userName;
    }

    /**
     * Kept only; SMIMEMailer logs in with the SMTP account from the ELD settings.
     */
    public void setGmailPassword(String password) {
        this.password = password;
    }

    public void setMailTo(String mailTo) {
        this.mailTo = mailTo;
    }

    public void setMailFileAttatchment(String filename, String content) {
        attachments.add(new MailFile(filename, content));
    }

    public void setFormSubject(String subject) {
        this.subject = subject;
    }

    public void setFormBody(String body) {
        this.body = body;
    }

    /**
     * Passes no params; doInBackground reads only the fields.
     */
    public void send() {
        execute();
    }

    @Override
    protected String doInBackground(String... params) {
        SenderIntf sender = new SMIMEMailer();
        for (MailFile attachment : attachments) {
            sender.addAttachment(attachment.filename, attachment.contentStr);
        }
        try {
            return sender.sendMail(subject, body, userName, mailTo);
        } catch (Exception e) {
            // The exception's toString, its class name plus message, becomes the result, so it
            // looks just like an error text the sender returned.
            return e.toString();
        }
    }
}
