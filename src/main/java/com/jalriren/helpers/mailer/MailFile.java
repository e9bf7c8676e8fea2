/*
 * Holds a named text attachment, and getCkByteData copies its string into a Chilkat byte buffer
 * for CkEmail.AddDataAttachment.
 */
package com.jalriren.helpers.mailer;

import com.chilkatsoft.CkByteData;

public class MailFile {
    String filename;
    String contentStr;
    byte[] contentBytes;
    public  MailFile(String filenamein, String contentin){
        filename   = filenamein;
        contentStr = contentin;
    }

    public CkByteData getCkByteData() {
        CkByteData data = new CkByteData();
        data.appendStr(contentStr);
        return data;
    }
}
