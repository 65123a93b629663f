package com.belmemex.repository.util;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Reads entries of a jar file.
 */
public class JarLoader {

    private String jarPath;

    /**
     * @param jarPath the jar file's path.
     */
    public JarLoader(String jarPath) {
        this.jarPath = jarPath;
    }

    /**
     * Reads an entry.
     * @param entry the entry's name.
     * @return the entry's bytes.
     * @throws IOException if the jar or the entry can't be read.
     */
    public byte[] getResource(String entry) throws IOException {
        ZipFile jar = new ZipFile(jarPath);
        try {
            ZipEntry zipEntry = jar.getEntry(entry);
            if (zipEntry == null) {
                throw new FileNotFoundException(entry + " in " + jarPath);
            }
            InputStream in = jar.getInputStream(zipEntry);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            in.close();
            return out.toByteArray();
        } finally {
            jar.close();
        }
    }

    /**
     * Tells whether the jar holds an entry.
     * @param entry the entry's name.
     * @return true if it does.
     */
    public boolean containsResource(String entry) {
        try {
            ZipFile jar = new ZipFile(jarPath);
            try {
                return jar.getEntry(entry) != null;
            } finally {
                jar.close();
            }
        } catch (IOException e) {
            return false;
        }
    }
}
