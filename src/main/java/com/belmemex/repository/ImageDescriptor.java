package com.belmemex.repository;

import com.belmemex.core.log.Log;
import com.belmemex.core.log.LogService;
import com.belmemex.repository.util.JarLoader;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.w3c.dom.Element;

/**
 * Describes an image from the repository. Implements methods that provides
 * access to image data.
 */
public class ImageDescriptor extends NamedDescriptor {

    /** The log instance. */
    private static final Log log = LogService.getLog(ImageDescriptor.class);

    /** Image file name */
    protected String fileName;

    /** Image file binary data. */
    protected byte[] image;

    /** Image list containing this image. */
    protected ImageListDescriptor imageListDescriptor;

    /**
     * Protected constructor to prevent creation of uninitialized instances
     * 
     * @param imageListDescriptor
     */
    protected ImageDescriptor(ImageListDescriptor imageListDescriptor) {
        this.imageListDescriptor = imageListDescriptor;
    }

    public RepositoryDescriptor getRepositoryDescriptor() {
        return imageListDescriptor.getRepositoryDescriptor();
    }

    public ImageListDescriptor getImageListDescriptor() {
        return imageListDescriptor;
    }

    public String getFileName() {
        return fileName;
    }

    public String getTagName() {
        return "image";
    }

    /**
     * Loads the bytes on the first call and caches them. The source depends on the repository file
     * type. If loading fails or finds nothing, image stays null and the next call tries again.
     */
    public byte[] getImage() {
        if (image == null) {
            // Type 1 reads from the repository directory, under model/images.
            if (getRepositoryDescriptor().getFileType() == XML_TYPE) {
                try { // read file
                    FileInputStream fis = new FileInputStream(
                            getRepositoryDescriptor().getPath() + "/" + "model" + "/" + "images" //$NON-NLS-1$ //$NON-NLS-2$
                                    + "/" + getFileName()); //$NON-NLS-1$
                    image = new byte[fis.available()];
                    fis.read(image);
                    fis.close();
                } catch (FileNotFoundException e) {
                } catch (IOException e) {
                }
            } else if (getRepositoryDescriptor().getFileType() == JAR_TYPE) { // get from jar archive
                JarLoader jarLoader = new JarLoader(
                        getRepositoryDescriptor().getFileName());
                try {
                    image = jarLoader.getResource(getRepositoryDescriptor()
                            .getName().replace('.', '/')
                            + "/" + "images" + "/" + getFileName()); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
                } catch (IOException e) {
                }
            } else if (getRepositoryDescriptor().getFileType() == RUNTIME_TYPE) { // get from the class loader
                InputStream is = getRepositoryDescriptor().getClassLoader().getResourceAsStream(getRepositoryDescriptor().getName().replace('.', '/') + "/" + "images" + "/" + getFileName()); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
                try {
                    if (is != null) {
                        byte[] buffer = new byte[Math.max(is.available(), 1024)];
                        ByteArrayOutputStream baos = new ByteArrayOutputStream();
                        int count = is.read(buffer);
                        // Reads until read returns -1, so the whole resource is collected through
                        // the buffer, even when available() reports 0.
                        while (count > 0) {
                            baos.write(buffer, 0, count);
                            count = is.read(buffer);
                        }
                        is.close();
                        image = baos.toByteArray();
                    }
                } catch (IOException e) {
                }
            }
        }
        return image;
    }

    /**
     * Keeping the current name is always accepted. Any other name already used in this image list
     * is rejected with IMAGE_EXIST.
     */
    public void checkName(String name) throws RepositoryException {
        if (getName() != null && getName().equals(name)) {
            return;
        }

        if (getImageListDescriptor().containsImageDescriptor(name)) {
            throw RepositoryException.generate("IMAGE_EXIST", new String[] { name, //$NON-NLS-1$
                            getImageListDescriptor().getName() });
        }

    }

    public void setName(String name) throws RepositoryException {
        if (getName() != null && getName().equals(name)) {
            return;
        }

        if (getImageListDescriptor().containsImageDescriptor(name)) {
            String namevalue = getImageListDescriptor().getName();
            // For the list named REPOSITORY_IMAGE_LIST, the error names the repository instead of
            // the list.
            if (namevalue.equals(REPOSITORY_IMAGE_LISTNAME)) {
                namevalue = getRepositoryDescriptor().getName();
            }
            throw RepositoryException.generate("IMAGE_EXIST", new String[] { name, //$NON-NLS-1$
                            namevalue });
        }

        // The old name is taken before super.setName so the list can move its map entry from the
        // old key to the new name. A new descriptor has no old name and no map entry yet.
        String oldName = getName();
        super.setName(name);
        if (oldName != null) {
            getImageListDescriptor().refreshImageName(oldName);
        }
        markModified(this);
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    protected void load(Element element) throws RepositoryException {
        setFileName(element.getAttribute("file-name")); //$NON-NLS-1$
        super.load(element);
    }

    protected void save(Element element) throws RepositoryException {
        // Attributes are written first, so the XML entry exists even if writing the file fails.
        element.setAttribute("file-name", getFileName()); //$NON-NLS-1$
        super.save(element);
        // The file is written only for a writable repository and a modified image. getImage()
        // loads the bytes before the file is opened; an image without bytes writes no file. A
        // failed write throws ERROR_SAVE_IMAGE.
        if (!getRepositoryDescriptor().isReadOnly() && isModified()) {
            try {
                // Creates model/images if it does not exist yet.
                new File(getRepositoryDescriptor().getPath() + "/" + "model" + "/" + "images").mkdirs(); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
                if (getImage() != null) {
                    FileOutputStream fos = new FileOutputStream(
                            getRepositoryDescriptor().getPath() + "/" + "model" + "/" + "images" //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
                                    + "/" + getFileName()); //$NON-NLS-1$
                    try {
                        fos.write(getImage());
                    } finally {
                        fos.close();
                    }
                }
            } catch (Exception e) {
                throw RepositoryException.generate("ERROR_SAVE_IMAGE", new String[] { getName() }, e.getLocalizedMessage()); //$NON-NLS-1$
            }
        }
    }

    /**
     * Used to set image binary data.
     * 
     * @param image
     *            Binary image data.
     */
    public void setImage(byte[] image) {
        this.image = image;
        // Marks the image modified, so the next save writes the file.
        markModified(this);
    }

    /**
     * Delete image file. Registers the image file with the repository as a
     * temporary file.
     */
    public void delete() {
        // The file is not removed here. Its path is handed to the repository as a temporary file.
        // Read-only repositories are left alone.
        if (!this.getRepositoryDescriptor().isReadOnly()) {
            this.getRepositoryDescriptor().addTemporaryFile(
                    this.getRepositoryDescriptor().getPath() + "/" //$NON-NLS-1$
                            + "model" + "/" + "images" + "/" + getFileName()); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
        }
    }

}
