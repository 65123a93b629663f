package com.belmemex.objectmanager.ojb;

import com.belmemex.objectmanager.IConnection;
import com.belmemex.repository.LongBinaryItem;
import com.belmemex.repository.ObjectId;
import com.belmemex.repository.runtime.IAttributeDescriptor;

import java.io.File;
import java.io.IOException;
import java.io.ObjectStreamException;
import java.io.OutputStream;
import java.io.Serializable;

/**
 * A long binary item kept by the object manager: its content goes to a store file in the
 * binaries folder, named by the owner's id and the attribute. A loaded item reads its store
 * file. It travels serialized with its whole content.
 */
public class OjbLongBinaryItem extends LongBinaryItem implements Serializable {
	private static final long serialVersionUID = 1L;

	private File storeFile;
	private boolean isModified;

	/**
	 * Wraps an item set by a caller; its content is copied to the store file on save.
	 * @param source the item.
	 */
	public OjbLongBinaryItem(LongBinaryItem source) {
		super(source.getName(), source.getFile());
	}

	/**
	 * An item read from a store file.
	 * @param name the item's name.
	 * @param storeFile the file holding the content.
	 */
	public OjbLongBinaryItem(String name, File storeFile) {
		super(name, storeFile);
	}

	/**
	 * Chooses the store file in the binaries folder and marks the item modified, unless the
	 * content is read from that very file already (a loaded item set again).
	 */
	public void prepareForSave(IConnection conn, IAttributeDescriptor attrDesc, ObjectId ownerId) {
		storeFile = new File(conn.getObjectManager().getBinariesFolder(), ownerId + "_" + attrDesc.getName());
		isModified = getFile() == null || !storeFile.getAbsoluteFile().equals(getFile().getAbsoluteFile());
	}

	public File getStoreFile() {
		return storeFile;
	}

	public void setStoreFile(File storeFile) {
		this.storeFile = storeFile;
	}

	public boolean isModified() {
		return isModified;
	}

	/**
	 * The content is in the store file now; the item reads it from there.
	 */
	public void setSaved() {
		setFile(storeFile, false);
		isModified = false;
	}

	/**
	 * @return a stream that writes the store file.
	 */
	public OutputStream getEncodedOutput() throws IOException {
		return outputStream(storeFile);
	}

	/**
	 * Packets carry the whole content, so there is no diff to make.
	 */
	public void createDiff() {
	}

	public void resetDiff() {
	}

	/**
	 * Takes a received item into this object manager: the content is saved to its own store
	 * file.
	 */
	public void applyDiff(IConnection conn, IAttributeDescriptor attrDesc, ObjectId ownerId) {
		prepareForSave(conn, attrDesc, ownerId);
	}

	private Object writeReplace() throws ObjectStreamException {
		return new Content(getName(), getData());
	}

	/**
	 * The serialized form: the name and the content.
	 */
	private static class Content implements Serializable {
		private static final long serialVersionUID = 1L;

		private String name;
		private byte[] data;

		Content(String name, byte[] data) {
			this.name = name;
			this.data = data;
		}

		private Object readResolve() throws ObjectStreamException {
			return new OjbLongBinaryItem(new LongBinaryItem(name, data));
		}
	}
}
