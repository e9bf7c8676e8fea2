/*
 * Describes one received attachment, whose bytes are held by the destination manager under the
 * attachment's id and fetched through getStream.
 */
package com.obrinia.exksoap2.mtom;

import java.io.InputStream;
import java.io.Serializable;
import java.util.UUID;

public class SoapAttachment implements Serializable {

    /**
     * Starts as a random UUID; response parsing replaces it with the part's Content-Id.
     */
    public String id = UUID.randomUUID().toString();

    AttachmentDestinationManager manager;

    public String mimeType = "application/octet-stream";

    public SoapAttachment(AttachmentDestinationManager destinationManager) {
        manager = destinationManager;
    }

    public String getMimeType(){
        return mimeType==null?"application/octet-stream": mimeType;
    }

    public InputStream getStream() {
        return manager.GetAttachment(id);
    }
}
