package com.belmemex.repository;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Wrapper around very large binary data stored in temporary file.
 */
public class LongBinaryItem {
	
	/** prefix for temporary files */
	protected static final String TEMP_FILE_PREFIX = "binarydata";
	
	/** suffix for temporary files */
	protected static final String TEMP_FILE_SUFFIX = ".tmp";
	
	/**
	 * Copy buffer size: 10 * 1024 = 10240 bytes.
	 */
	protected static final int CHUNK_SIZE = 10 * 1024;	// 10K
	
	private String name;
	private File currentFile;
	private boolean isTemporary;	// that means the file should be deleted when it is replaced or on exit 
	
	/**
	 * Creates an instance of the wrapper with the given name
	 * and binding to the specified file.
	 * The file is assumed to be permanent, so it will be not deleted.
	 * @param name - the name of binary item 
	 * @param binFile - the file object the data is read from 
	 * or can be saved to.
	 */
	public LongBinaryItem(String name, File binFile) {
		this.name = name;
		this.currentFile = binFile;
		this.isTemporary = false;	
	}
	
	/**
	 * Creates an instance of the binary item with the given name
	 * storing the data in a temporary file.
	 * The temporary file is deleted when the virtual machine exits.
	 * @param name - the name of binary item 
	 * @param data - initial byte array of data
	 */
	public LongBinaryItem(String name, byte[] data) {
		// If creating or writing the temp file fails, the temp file is deleted and the error is
		// rethrown unchecked as RuntimeException, so the caller's bytes are not lost silently.
		this.name = name;
		try {
			currentFile = File.createTempFile(TEMP_FILE_PREFIX, TEMP_FILE_SUFFIX);
			OutputStream stream = outputStream(currentFile);
			try {
				stream.write(data);
			} finally {
				stream.close();
			}
			currentFile.deleteOnExit();
			this.isTemporary = true;
		} catch (IOException e) {
			if (currentFile != null) currentFile.delete();
			currentFile = null;
			throw new RuntimeException(e);
		}
	}
	
	public String getName() {
		return this.name;
	}
	
	public void setName(String name) {
		this.name = name;
	}
	
	/**
	 * Retrieves the file object containing the binary data.
	 * @return reference to the File object. The reference SHOULD NOT
	 * be used outside of the LongBinaryItem instance!
	 */
	public File getFile() {
		return this.currentFile;
	}
	
	/**
	 * Sets the associated file for this binary item.
	 * Note that the old file (if exists) is deleted (if was temporary).
	 * @param newFile - File where the binary data is stored 
	 */
	protected void setFile(File newFile, boolean temporary) {
		// Only a temporary old file is deleted; a permanent file is never removed here. The new
		// file is registered for deletion on exit only when it is temporary and not null.
		if (this.isTemporary) {
			this.currentFile.delete();
		}
		this.currentFile = newFile;
		this.isTemporary = temporary;
        if (isTemporary && newFile != null) {
            this.currentFile.deleteOnExit();
        }
	}
	
	/**
	 * Returns the inputstream to read the data from the binary item.
	 * Note: the caller is responsible for the stream <b>closing</b>! 
	 * @return InputStream object
	 * @throws IOException
	 */
	public InputStream getInputStream() throws IOException {
		// With no file, returns an empty stream, so getData gives a zero-length array rather than
		// null.
		InputStream is = null;
		if (currentFile == null) {
			is = new ByteArrayInputStream(new byte[0]);
		} else {
			is = inputStream(currentFile);
		}
		
		return is;
	}
	
	/**
	 * Retrieves all binary data into a byte array.
	 * @return array of bytes stored in the binary item
	 */
	public byte[] getData() {
		// An IOException is rethrown unchecked as RuntimeException.
		byte[] result = null;
		
		try {
			InputStream is = getInputStream(); 
			if ( is != null ) {
				try {
					ByteArrayOutputStream os = new ByteArrayOutputStream();
					copy(is, os);
					result = os.toByteArray();
				} finally {
					is.close();
				}
			}
		} catch (IOException e) {
            throw new RuntimeException(e);
		}		
		
		return result;
	}
    
    public String toString() {
        StringBuffer result = new StringBuffer();
        result.append(this.getClass().getName());
        result.append(" [Name: " + getName());
        // Size is the file length in bytes. It is left out when there is no file.
        if (currentFile != null) {
            result.append(", Size: " + currentFile.length());
        }
        result.append(']');
        return result.toString();
    }
	
	/**
	 * Returns true if the file where this binary item data
	 * is saved is temporary.
	 * @return true - if the file is temporary
	 */
	protected boolean isTemporary() {
		return isTemporary;
	}
	
    /**
	 * Reads the specified number of bytes from the input stream
	 * and writes them into the output stream.
	 * @param is - input stream to read from
	 * @param os - output stream to write to
	 * @param length - number of bytes to read and write
	 * @throws IOException - occured when IO error takes place.
	 */
	public static void copy(InputStream is, OutputStream os, long length)
			throws IOException {
		byte[] buf = new byte[CHUNK_SIZE];
		int n;
		// Copies exactly length bytes in chunks of at most CHUNK_SIZE, counting the bytes each
		// read actually returned. E.g. 25000 bytes with full reads go as 10240, 10240, 4520.
		// A stream that ends before length bytes throws EOFException.
		while ( length > 0 ) {
			n = (length > CHUNK_SIZE) ? CHUNK_SIZE : (int) length;
			n = is.read(buf, 0, n);
			if (n < 0) throw new EOFException();
			os.write(buf, 0, n);
			length -= n;
		}
	}

	/**
	 * Reads all available bytes from source stream and writes them to target stream.
	 * @param is - input stream to read from
	 * @param os - output stream to write to
	 * @throws IOException - occured when IO error takes place.
	 */
	public static void copy(InputStream is, OutputStream os)
			throws IOException {
		byte[] buf = new byte[CHUNK_SIZE];
		int n = is.read(buf, 0, CHUNK_SIZE);
		// Stops at the first read that returns 0 or -1 (end of stream).
		while (n > 0) {
			os.write(buf, 0, n);
			n = is.read(buf, 0, CHUNK_SIZE);
		}
	}
	
    /**
     * The caller closes the returned stream; closing the buffered stream also closes the file
     * stream.
     */
    protected static InputStream inputStream(File srcFile) throws IOException {
        InputStream is = new FileInputStream(srcFile);
        is = new BufferedInputStream(is);
        return is;
    }

    protected static OutputStream outputStream(File destFile) throws IOException {
        OutputStream os = new FileOutputStream(destFile);
        os = new BufferedOutputStream(os);
        return os;
    }
}
