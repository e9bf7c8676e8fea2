/*
 * Interface for storing received attachments by id: opening a stream to write each one, reading it
 * back, removing one or all of them, and listing the ids.
 */
package com.obrinia.exksoap2.mtom;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;

/**
 * Where received MIME attachments are stored, by attachment id.
 */
public interface AttachmentDestinationManager {

	/**
	 * Returns the stream the attachment's bytes are written to, or null when none can be opened.
	 */
	OutputStream ResolveDestination(String attachmentId, String contentType);

	/**
	 * Reads back a stored attachment.
	 */
	InputStream GetAttachment(String attachmentId);

	void RemoveAttachment(String attachmentId);

	void RemoveAllAttachments();

	/**
	 * The Enumeration is raw, so callers cast each id themselves.
	 */
	Enumeration GetAllAttachmentIds();
}
