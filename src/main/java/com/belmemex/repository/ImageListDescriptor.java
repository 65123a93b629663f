/*
 * Keeps one repository's list of images in a map keyed by image name and carries that map through
 * XML load and save. load rebuilds the map from the element's image elements, and save writes one
 * image child per entry and lets each ImageDescriptor write its own attributes and file. An
 * ImageDescriptor rename checks this map for a clash and then calls refreshImageName to move its
 * entry to the new key. deleteImage unlinks class icons before the image's file is queued for
 * removal.
 */
package com.belmemex.repository;

import com.belmemex.repository.util.JavaLexicalStructure;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Describes list of images from the repository. Implements methods that provide
 * access to images list.
 */
public class ImageListDescriptor extends NamedDescriptor {

    /** Repository to which the image list described */
    protected RepositoryDescriptor repositoryDescriptor;

    /** Hash map of images */
    protected HashMap images = new HashMap();

    /**
     * Protected constructor to prevent creation of uninitialized instances
     * 
     * @param repositoryDescriptor
     */
    protected ImageListDescriptor(RepositoryDescriptor repositoryDescriptor) {
        this.repositoryDescriptor = repositoryDescriptor;
    }

    /**
     * Each ImageDescriptor reads its own name before it is keyed, so two image elements with the
     * same name leave only the later one in the map. getElementsByTagName matches image elements
     * at any depth below this element, not only its direct children.
     */
    protected void load(Element element) throws RepositoryException {
        super.load(element);

        NodeList nodeList = element.getElementsByTagName("image"); //$NON-NLS-1$
        // Clearing after super.load drops the images of any earlier load, so the map holds only
        // what this element lists.
        images.clear();

        Element valueElement;
        for (int i = 0; i < nodeList.getLength(); i++) {
            ImageDescriptor newDesc = new ImageDescriptor(this);
            valueElement = (Element) nodeList.item(i);
            newDesc.load(valueElement);
            images.put(newDesc.getName(), newDesc);
        }

    }

    /** Returns <i>true</i> if image exists */
    public boolean containsImageDescriptor(String name) {
        return images.containsKey(name);
    }

    /**
     * Returns map of images.
     * 
     * @return map of images
     */
    public Map getImagesMap() {
        // The live map is returned, so changes made through it change this list and what save
        // writes.
        return images;
    }

    /**
     * Returns images array.
     * 
     * @return images array
     */
    public ImageDescriptor[] getImages() {
        // The order follows HashMap iteration, not the order of the XML or of addImage calls.
        return convertToImageDescriptor(getImagesMap().values().toArray());
    }

    /** Casts array to ImageDescriptor array */
    private ImageDescriptor[] convertToImageDescriptor(Object[] array) {
        ImageDescriptor[] imageDescriptors = new ImageDescriptor[array.length];
        for (int i = 0; i < array.length; i++) {
            imageDescriptors[i] = (ImageDescriptor) array[i];
        }
        return imageDescriptors;
    }

    /**
     * Returns image for specified name.
     * 
     * @param name
     *            image name
     * @return ImageDescriptor
     */
    public ImageDescriptor getImageDescriptor(String name) {
        return (ImageDescriptor) images.get(name);
    }

    /**
     * The descriptor must already carry its new name: it is looked up under oldName and put back
     * under getName(). If oldName is not a key, nothing changes.
     */
    public void refreshImageName(String oldName) throws RepositoryException {
        if (containsImageDescriptor(oldName)) {
            ImageDescriptor imageDescriptor = getImageDescriptor(oldName);
            images.remove(oldName);
            images.put(imageDescriptor.getName(), imageDescriptor);
        }
    }

    protected void save(Element element) throws RepositoryException {
        super.save(element);

        ImageDescriptor descriptor;
        Element imgElement;

        Iterator i = images.keySet().iterator();
        while (i.hasNext()) {
            // Images are written in HashMap iteration order, and each image element is appended to
            // the list element before the descriptor fills it.
            descriptor = (ImageDescriptor) images.get(i.next());
            imgElement = element.getOwnerDocument().createElement("image"); //$NON-NLS-1$
            element.appendChild(imgElement);
            descriptor.save(imgElement);
        }

    }

    public RepositoryDescriptor getRepositoryDescriptor() {
        return repositoryDescriptor;
    }

    public String getTagName() {
        return "imagelist"; //$NON-NLS-1$
    }

    public void setName(String name) throws RepositoryException {
        if (getName() != null && getName().equals(name)) {
            return;
        }

        JavaLexicalStructure.checkValid(name);
        
        // The duplicate check runs before the rename, so a clash leaves both the name and the
        // repository's map unchanged.
        if (getRepositoryDescriptor().containsImageListDescriptor(name)) {
            throw RepositoryException.generate("IMAGELIST_EXIST", new String[] { //$NON-NLS-1$
                                                                              name,
                                                                                      getRepositoryDescriptor()
                                                                                              .getName() });
        }
        
        String oldName = getName();
        super.setName(name);
        // Only renaming a list that already has a name rekeys the repository's map; the first
        // naming touches no entry there.
        if (oldName != null) {
            getRepositoryDescriptor().getImageListMap().remove(oldName);
            getRepositoryDescriptor().getImageListMap().put(name, this);
        }
        markModified(this);
    }

    public void checkName(String name) throws RepositoryException {
        if (getName() != null && getName().equals(name)) {
            return;
        }

        JavaLexicalStructure.checkValid(name);
        
        if (getRepositoryDescriptor().containsImageListDescriptor(name)) {
            throw RepositoryException.generate("IMAGELIST_EXIST", new String[] { name, //$NON-NLS-1$
                            getRepositoryDescriptor().getName() });
        }
    }

    public ImageDescriptor addImage(String name, String fileName)
            throws RepositoryException {
        ImageDescriptor imageDescriptor = new ImageDescriptor(this);
        // setName runs while the new descriptor is not yet in the map, so its old name is null and
        // refreshImageName is skipped. A duplicate name throws here, before anything is added.
        imageDescriptor.setName(name);
        imageDescriptor.setFileName(fileName);
        images.put(imageDescriptor.getName(), imageDescriptor);
        markModified(this);
        return imageDescriptor;
    }

    public void deleteImage(ImageDescriptor imageDescriptor) {
        if (containsImageDescriptor(imageDescriptor.getName())) {
            ClassDescriptor[] classes = getRepositoryDescriptor().getClasses();
            for (int i = 0; i < classes.length; i++) {
                // Icons are matched through NamedDescriptor.equals, which compares names only, so
                // any icon with this image's name is cleared. A null icon never matches.
                if (imageDescriptor.equals(classes[i].getIcon8())) {
                    classes[i].setIcon8(null);
                }
                if (imageDescriptor.equals(classes[i].getIcon16())) {
                    classes[i].setIcon16(null);
                }
                if (imageDescriptor.equals(classes[i].getIcon32())) {
                    classes[i].setIcon32(null);
                }
            }
            // The map entry is removed first. ImageDescriptor.delete then registers the image file
            // as a temporary file of the repository, but only when the repository is not
            // read-only.
            images.remove(imageDescriptor.getName());
            imageDescriptor.delete();
            markModified(this);
        }
    }

}
