/*
 * Describes one outgoing attachment: its content stream, its MIME type and a random id that the
 * sender uses as its Content-Id.
 */
package com.obrinia.exksoap2.mtom;

import java.io.InputStream;
import java.io.Serializable;
import java.util.UUID;

public class OutputSoapAttachment implements Serializable {

    public String id = UUID.randomUUID().toString();

    public boolean isSwaRef;

    public InputStream binaryContent;

    public String mimeType = "application/octet-stream";

    public OutputSoapAttachment(InputStream content) {
        binaryContent = content;
    }

    public String getMimeType(){
        // A null MIME type is reported as application/octet-stream.
        return mimeType==null?"application/octet-stream": mimeType;
    }

}
