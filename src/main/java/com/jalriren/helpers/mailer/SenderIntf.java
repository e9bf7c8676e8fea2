/*
 * Mailer contract: queue file or string attachments, then call sendMail with subject, body, sender
 * and recipients.
 */
package com.jalriren.helpers.mailer;

import java.io.File;

interface SenderIntf {
    void addAttachment(File file) throws Exception ;
    void addAttachment(String filename, String msg);
    String sendMail(String subject, String body, String sender, String recipients) throws Exception ;
}
