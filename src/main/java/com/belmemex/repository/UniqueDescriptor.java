package com.belmemex.repository;

import com.belmemex.repository.util.UUID;

import org.w3c.dom.Element;

/**
 * Abstract descriptor, which is a runtime representation of the repository's meta (configuration) object,
 * that has the "name", the "caption"(locolized string) and a unique id. 
 */
public abstract class UniqueDescriptor extends FullNamedDescriptor {

    /** Descriptor's id (a GUID string). */
    protected String id = UUID.generateUUIDHex();

    /**
     * Returns a descriptor id(a GUID string).
     * @return a descriptor id
     */
    public String getId() {
        return id;
    }

    /**
     * Set a descriptor id, try to avoid using this method, because it is used
     * normally when creating a descriptor from xml representation.
     * @param value the new id.
     */
    public void setId(String value) {
        id = value;
    }

    /**
     * Sets the parameters from the element to a runtime descriptor.
     * The base class is called in the method beginning. A missing or empty
     * id gets a newly generated one.
     * @param element the representation an object in the configuration.
     * @exception RepositoryException if an error occurs.     
     */
    protected void load(Element element) throws RepositoryException {
        super.load(element);
        if (element.hasAttribute("id")) {
            // A present but empty id attribute falls through to generating a new id, so a loaded
            // descriptor always ends up with a non-empty id.
            setId(String.valueOf(element.getAttribute("id")));
            if(getId() == null || getId().equals("")) {
                setId(UUID.generateUUIDHex());
            }
        } else {
            setId(UUID.generateUUIDHex());
        }
    }

    /**
     * Saves the parameters from a runtime descriptor to the element.
     * @param element the representation an object in the configuration.
     * @exception RepositoryException  if an error occurs.     
     */
    protected void save(Element element) throws RepositoryException {
        super.save(element);
        // Writes the current id back, so a descriptor that is saved and reloaded keeps its
        // identity.
        element.setAttribute("id", getId());
    }

    /**
     * Checks two instances for equality. 
     * @param obj instance for comparison.
     * @return result. 
     */
    public boolean equals(Object obj) {
        if(obj instanceof UniqueDescriptor) {
            // Two descriptors are equal when their ids match, whatever their name, caption or
            // concrete class. The other descriptor's id must not be null.
            if(((UniqueDescriptor)obj).getId().equals(id)) {
                return true;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }
        
    /**
     * Returns a hash code for this instance, calculated using the "getId()" method. 
     * @return a hash code for this instance.
     */
    public int hashCode() {
        // Uses the same id as equals. Changing the id through setId or load while the descriptor
        // sits in a hash-based collection leaves it under the wrong bucket.
        return getId().hashCode();    
    }

}
