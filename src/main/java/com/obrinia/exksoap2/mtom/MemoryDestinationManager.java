/*
 * Holds every attachment in memory as a ByteArrayOutputStream keyed by id. ResolveDestination
 * hands out the buffer to fill, and GetAttachment later wraps its current bytes in a new input
 * stream.
 */
package com.obrinia.exksoap2.mtom;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Hashtable;

public class MemoryDestinationManager implements AttachmentDestinationManager {

    public Hashtable attachments = new Hashtable();

    public OutputStream ResolveDestination(String id, String mimeType) {
        OutputStream baos = new ByteArrayOutputStream();
        // Reusing an id replaces the earlier buffer.
        attachments.put(id, baos);
        return baos;
    }

    public InputStream GetAttachment(String id) {
        ByteArrayOutputStream os = (ByteArrayOutputStream) (attachments.get(id));

        // The stream is a copy of the bytes written so far; later writes do not show up in it.
        return new ByteArrayInputStream(os.toByteArray());
    }

    public Enumeration GetAllAttachmentIds() {
        return attachments.keys();
    }

    public void RemoveAttachment(String id) {
        attachments.remove(id);

    }

    public void RemoveAllAttachments() {
        attachments.clear();

    }

}
