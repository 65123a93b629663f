package com.belmemex.repository;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.jar.JarFile;
import java.util.jar.JarInputStream;
import java.util.jar.Manifest;

public class DeploymentPackageHelper {

    /**
     * The manifest header's key that describes the name of the main model contained within this deployment package.
     */
    public static String  MANIFEST_HEADMODELNAME_TAG            = "X-BelmemexHeadModelName";

    /**
     * The manifest header's key that describes the version of the main model contained within this deployment package.
     */
    public static String  MANIFEST_HEADMODELVERSION_TAG         = "X-BelmemexHeadModelVersion";

    /**
     * The manifest header's key that describes the deployment package provider.
     */
    public static String  MANIFEST_HEADMODELPROVIDER_TAG        = "X-BelmemexHeadModelProvider";

    public static String[] EXTENSIONS = {"*.jar"}; 
    
    /**
     * Tests that a deployment package is valid. A valid deployment package has
     * a MANIFEST.MF file with the required attributes specified.
     * @param sDPPath The path of the deployment package
     * @throws Exception If the deployment package is not valid
     */
    public static void validate(String sDPPath) throws Exception {
        // Any failure, including a missing manifest or a missing or blank model name header, is
        // rethrown wrapped in a new Exception.
        try {
            JarFile dp = new JarFile(sDPPath);
            try {
                Manifest manifest = dp.getManifest();

                String sMainModelName = manifest.getMainAttributes().getValue(MANIFEST_HEADMODELNAME_TAG);
                if (sMainModelName==null || sMainModelName.trim().length()==0) {
                    throw new Exception("Invalid depolyment package");
                };
            } finally {
                dp.close();
            }
        
        } catch (Exception e) {
            throw new Exception(e);
        }           
    }

    /**
     * Opens the JAR deployment package and retrieves its name, version and
     * provider information from the manifest file
     * @param sDPPath The path of the deployment package
     * @return The ModelInfo relative to the deployment package
     * @throws Exception If the file cannot be opened or the deployment package is not valid
     */
    public static ModelInfo getModelInfo(String sDPPath) throws Exception {
        // The stream opened here is closed even when reading the manifest fails.
        InputStream inputStream = new FileInputStream(sDPPath);
        try {
            return getModelInfo(inputStream);
        } finally {
            inputStream.close();
        }   
    }

    /**
     * Opens the JAR deployment package and retrieves its name, version and
     * provider information from the manifest file
     * @param in The stream of the deployment package
     * @return The ModelInfo relative to the deployment package
     * @throws RuntimeException If the deployment package is not valid
     */
    public static ModelInfo getModelInfo(InputStream in) {
        try {
            // Only the manifest is read; the stream is not closed here, so the caller keeps
            // ownership of it.
            JarInputStream dp = new JarInputStream(in);
            Manifest manifest = dp.getManifest();
            
            String sMainModelName = manifest.getMainAttributes().getValue(MANIFEST_HEADMODELNAME_TAG);

            if (sMainModelName==null || sMainModelName.trim().length()==0) {
                throw new Exception("Invalid depolyment package");
            }
        
            // Only the model name is required; version and provider are passed as read and may be
            // null.
            return new ModelInfo(
                    sMainModelName,
                    manifest.getMainAttributes().getValue(MANIFEST_HEADMODELVERSION_TAG),
                    manifest.getMainAttributes().getValue(MANIFEST_HEADMODELPROVIDER_TAG));
        } catch (Exception e) {
            throw new RuntimeException("Icorrect deployment package binary",e);
        }           
    }

    static public byte[] toBytes(InputStream input) {
        // The input stream is read to its end and closed; any exception is rethrown unchecked.
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            LongBinaryItem.copy(input, bytes);
            input.close();
            return bytes.toByteArray();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

}
