/*
 * Loads classes and resources from a Jar kept in a binary item, using the Jar only when the parent
 * loader has not found a class, but before the parent for resources. Each lookup opens the item's
 * stream again and scans the whole Jar through findEntry, which passes the bytes of a matching
 * entry to getEntryBytes. findClass defines a class from those bytes, and getResourceAsStream
 * wraps them in an in-memory stream.
 */
package com.belmemex.objectmanager;

import com.belmemex.core.log.Log;
import com.belmemex.core.log.LogService;
import com.belmemex.repository.LongBinaryItem;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.jar.JarEntry;
import java.util.jar.JarInputStream;

/**
 * A {@link ClassLoader} that loads classes and resources from a Jar held in a binary item.
 */
public class BMClassLoader extends ClassLoader {

    private static Log log = LogService.getLog(BMClassLoader.class);
    private LongBinaryItem jarBinary;
    
    /**
     * Rejects a null item, and an item whose stream cannot be opened, by opening and closing its
     * stream once here, before any lookup needs it.
     */
    public BMClassLoader(LongBinaryItem binary, ClassLoader parent) {
        super(parent);
        
        if(binary == null) {
            throw new IllegalArgumentException();
        }
        
        try {
            InputStream is = binary.getInputStream();
            is.close();
        } catch (IOException e) {
            throw new IllegalArgumentException();
        }
        
        jarBinary = binary;
    }

    public Class findClass(String className) throws ClassNotFoundException {
        try {
            if(log.isDebugEnabled()) {
                log.debug("trying class: " + className);
            }

            // A name such as a.b.C becomes the Jar entry a/b/C.class.
            String filename = className.replace('.', '/') + ".class";
            byte data[] = findEntry(filename);

            if(data != null) {
                if(log.isDebugEnabled()) {
                    log.debug("found class: " + className);
                }

                return defineClass(className, data, 0, data.length);
            }
            
            if(log.isDebugEnabled()) {
                log.debug("class not found: " + className);
            }
        } catch(Exception e) {
            // Errors are logged and not rethrown, so control falls through to the superclass,
            // which reports the class as not found.
            log.error("findClass()", e);
        }

        return super.findClass(className);
    }

    public InputStream getResourceAsStream(String name) {

        if(log.isDebugEnabled()) {
            log.debug("trying resource: " + name);
        }

        // The Jar is searched before the parent loader, so a Jar entry hides a parent resource
        // with the same name.
        byte data[] = findEntry(name);

        if(data != null) {
            if(log.isDebugEnabled()) {
                log.debug("found resource: " + name);
            }
            return new ByteArrayInputStream(data);
        }
        
        if(log.isDebugEnabled()) {
            log.debug("resource not found: " + name);
        }
        return super.getResourceAsStream(name);
    }

    /**
     * Reads the whole Jar and returns the bytes of the entry with the given name,
     * or null if there is no such entry.
     */
    private byte[] findEntry(String name) {
        byte result[] = null;
        InputStream is = null;

        // A new stream is opened for every lookup, and only this underlying stream is closed in
        // the finally block.
        try {
        	is = jarBinary.getInputStream();
            JarInputStream jarStream = new JarInputStream(is);
            JarEntry entry = jarStream.getNextJarEntry();

            // Scanning goes on after a match, so if two entries share the name, the bytes of the
            // last one are returned.
            while(entry != null) {
                if (!entry.isDirectory()) {
                    String entryName = entry.getName();
    
                    if(entryName.equals(name)) {
                        // Reads from the Jar stream itself, which reports end of data at the end
                        // of the current entry, so only that entry's bytes are copied.
                        result = getEntryBytes(jarStream);
                    }
                }
                entry = jarStream.getNextJarEntry();
            }

        } catch (Exception e) {
            // A failure part way through is logged, and whatever was found before it is still
            // returned.
            log.error("findEntry", e);
        } finally {
            try { if (is != null) { is.close(); } } catch (IOException e) {}
        }

        return result;
    }

    private byte[] getEntryBytes(InputStream stream) throws IOException {
        int n;
        byte buf[] = new byte[8192];
        ByteArrayOutputStream baos = new ByteArrayOutputStream(2048);

        // Copies in chunks of up to 8192 bytes until the stream returns -1.
        while ((n = stream.read(buf, 0, buf.length)) != -1) {
            baos.write(buf, 0, n);
        }

        return baos.toByteArray();
    }

}
