/*
 * Stores each attachment as a file in one base directory and keeps a table from attachment id to
 * file name so that later calls can find it. ResolveDestination must run first for an id, because
 * GetAttachment, GetFile and RemoveAttachment all look the name up in that table.
 */
package com.obrinia.exksoap2.mtom;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.UUID;

public class FileDestinationManager implements AttachmentDestinationManager {

	Hashtable fileNames;

	String baseDirectory;

	public FileDestinationManager(String baseDirectory) {
		fileNames = new Hashtable();
		this.baseDirectory = baseDirectory;
	}

	@Override
	public OutputStream ResolveDestination(String attachmentId,
			String contentType) {

		OutputStream stream = null;
		// The file name is a random UUID, not the attachment id, so the id's text never shapes the
		// path.
		String filename = UUID.randomUUID().toString();
		try {
			File file = new File(baseDirectory, filename);
			stream = new FileOutputStream(file);

			// The id is recorded only after the file has opened, so if opening fails the trace is
			// printed, null is returned and no entry is added.
			fileNames.put(attachmentId, filename);
		} catch (FileNotFoundException e) {

			e.printStackTrace();
		}
		return stream;
	}

	@Override
	public InputStream GetAttachment(String attachmentId) {
		InputStream stream = null;
		try {
			stream = new FileInputStream(GetFile(attachmentId));
		} catch (FileNotFoundException e) {

			e.printStackTrace();
		}

		return stream;
	}

	@Override
	public void RemoveAttachment(String attachmentId) {
		File file = GetFile(attachmentId);
		// The result of delete is ignored, and the table entry is removed either way.
		file.delete();
		fileNames.remove(attachmentId);
	}

	@SuppressWarnings("unchecked")
	@Override
	public void RemoveAllAttachments() {
		Enumeration e = fileNames.keys();
		while (e.hasMoreElements()) {
			String id = (String) e.nextElement();
			RemoveAttachment(id);
		}
	}

	@Override
	public Enumeration GetAllAttachmentIds() {
		return fileNames.keys();
	}

	/**
	 * An id that was never resolved gives a null name, and File's constructor throws
	 * NullPointerException on a null child.
	 */
	public File GetFile(String attachmentId) {
		String filename = (String) fileNames.get(attachmentId);
		File file = new File(baseDirectory, filename);
		return file;
	}

}
