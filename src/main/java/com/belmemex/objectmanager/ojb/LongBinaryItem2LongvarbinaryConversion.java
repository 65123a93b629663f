/*
 * Converts between an OjbLongBinaryItem field and a text column holding a Base64 descriptor. On
 * write, a modified item's content is copied to its store file, or the store file is deleted when
 * the item has no source file. The column then gets the Base64 form of a serialized name and
 * absolute store path. On read, that descriptor is decoded in the same order to rebuild an item
 * pointing at the store file, without reading its content.
 */
package com.belmemex.objectmanager.ojb;

import com.belmemex.core.log.Log;
import com.belmemex.core.log.LogService;
import com.belmemex.repository.LongBinaryItem;
import com.belmemex.repository.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;

import org.apache.ojb.broker.accesslayer.conversions.ConversionException;
import org.apache.ojb.broker.accesslayer.conversions.FieldConversion;

public class LongBinaryItem2LongvarbinaryConversion implements FieldConversion{
	
	/** Log instance for logging purposes */
    private static Log log = LogService.getLog(LongBinaryItem2LongvarbinaryConversion.class);

	public Object javaToSql(Object source) throws ConversionException {
		log.debug("converting java to SQL");
		String descriptor = null;
		// Anything that is not an OjbLongBinaryItem, including null, is written as a null column.
		if (source instanceof OjbLongBinaryItem) {
			descriptor = updateBinaryItem((OjbLongBinaryItem)source);
		}
		return descriptor;
	}

	private String updateBinaryItem(OjbLongBinaryItem binaryItem) {
		
		String result = null;		
		 InputStream is = null;
	     OutputStream os = null; 
	        
		 File storeFile = binaryItem.getStoreFile();
		 log.debug(
			"name <" + binaryItem.getName() + "> " +
			"src file <" + binaryItem.getFile() + "> " +
			"dst file <" + storeFile + ">"
		 );
		 // Without a store file nothing is written and the column becomes null.
		 if (storeFile != null) {
			 try {
			 	// No source file means the content was removed: the stored file is deleted and
			 	// result stays null, clearing the column.
			 	if (binaryItem.getFile() == null) 
			 	{
				 	/* delete stored file */
				 	log.debug("delete " + binaryItem.getName());
				 	storeFile.delete();
				 }
				 else
				 {
				 	is = binaryItem.getInputStream();
					// An unmodified item skips the copy but still gets a descriptor, so the column
					// keeps pointing at the existing file.
					if (binaryItem.isModified()) {
						log.debug(binaryItem.getName() + " is modified");
						/* store file */
						
						storeFile.createNewFile();
						os = binaryItem.getEncodedOutput();
					    LongBinaryItem.copy(is,os);
					    // Each stream is nulled once closed so the finally block does not close it
					    // again, and the item is marked saved only after both closed.
					    os.close();os = null;
					    is.close();is = null;
					    binaryItem.setSaved();
					}
					byte[] descriptor = getBinaryDescriptor(binaryItem);
					result = Base64.byteArrayToBase64(descriptor);
				}
			 } catch (Exception e) {
			 	// Failures fail the store, so the column keeps its reference.
			 	log.error("failed to store " + binaryItem.getName(),e);
			 	throw new ConversionException(e);
			 } finally {
			 	// Close errors are swallowed so they cannot replace the ConversionException thrown
			 	// above.
			 	try { if (is != null) {is.close();}} catch (IOException ex) {}
			 	try { if (os != null) {os.close();}} catch (IOException ex) {}
			}
		 }
		
		 return result;
	}

	private byte[] getBinaryDescriptor(OjbLongBinaryItem binaryItem) 
		throws IOException
	{
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
					
		ObjectOutputStream oos = new ObjectOutputStream(baos);
		// Name first, then path: sqlToJava reads them back in this order.
		oos.writeObject(binaryItem.getName());
		oos.writeObject(binaryItem.getStoreFile().getAbsolutePath());
		// Closing flushes the object stream so toByteArray sees every byte.
		oos.close();
		return baos.toByteArray();
	}

	public Object sqlToJava(Object source) throws ConversionException {
		log.debug("converting SQL to java <" + source + ">");
		// Only String column values are decoded; null or any other type yields null.
		if (source instanceof String) {
			byte[] descriptor = Base64.base64ToByteArray ((String)source);
			log.debug("size is " + descriptor.length);
			String name = null;
			File   storeFile = null;
			try {
				InputStream is = new ByteArrayInputStream(descriptor);
			    ObjectInputStream ois = new ObjectInputStream(is);
			    name = (String)ois.readObject();
			    log.debug("name is " + name);
		    	String fileName = (String)ois.readObject();
		    	storeFile = new File(fileName);
			    
			    OjbLongBinaryItem item = new OjbLongBinaryItem(name,storeFile);
			    item.setStoreFile(storeFile);
			    log.debug("long item is created");
			    return item;
			    
			} catch (Exception e) {
				log.info("failed to load binary item",e);
				// Base64, deserialization and cast errors all surface as a ConversionException.
				throw new ConversionException(e);
			}
		}
		return null;
	}
}
