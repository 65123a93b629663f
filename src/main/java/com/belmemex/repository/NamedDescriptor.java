package com.belmemex.repository;

import java.util.Vector;

import org.w3c.dom.Element;

/**
 * Base class for all repository descriptors having name.
 */
public abstract class NamedDescriptor implements RepositoryConstants {

	protected String name;

	/** Modified flag */
	protected boolean modified;

// Modification listeners

	/** Vector of modified listeners */
	private Vector modifiedListeners = new Vector();

	public abstract RepositoryDescriptor getRepositoryDescriptor();

	public abstract String getTagName();

	/** Add modified listener */
	public void addModifiedListener(IModifiedListener listener) {
		modifiedListeners.add(listener);
	}

	/** Remove modified listener */
	public boolean removeModifiedListener(IModifiedListener listener) {
		return modifiedListeners.remove(listener);
	}

	// Getters

	/**
	 * Get object's name;
	 * 
	 * @return object's name
	 */
	public String getName() {
		return name;
	}

	/** Return true if this object has been modified */
	public boolean isModified() {
		return modified;
	}

	/**
	 * Equality compares names only, so descriptors of different subclasses with the same name are
	 * equal.
	 */
	public boolean equals(Object obj) {
		if (obj instanceof NamedDescriptor) {
			if (((NamedDescriptor) obj).getName().equals(name)) {
				return true;
			}
			return false;
		} else {
			return false;
		}
	}


	// Setters

	public abstract void checkName(String name) throws RepositoryException;

	protected void setModified(boolean b) {
		modified = b;
	}

	/**
	 * Set object's name.
	 * 
	 * @param name
	 *            The object's name
	 */
	public void setName(String name) throws RepositoryException {
		// Assigns without checkName. Subclasses override this to validate the name and move map
		// entries.
		this.name = name;
	}


	protected void load(Element element) throws RepositoryException {
		// setName is virtual, so subclass checks and markModified also run while loading.
		setName(element.getAttribute("name")); //$NON-NLS-1$
	}

	protected void save(Element element) throws RepositoryException {
		element.setAttribute("name", getName()); //$NON-NLS-1$
	}

	/**
	 * Order: own flag first, then the repository, then listeners in registration order. The
	 * argument is passed on unchanged, so listeners learn which descriptor changed.
	 */
	protected void markModified(NamedDescriptor namedDescriptor) {
		// Mark itself as modified
		setModified(true);
		// Pass to repository
		getRepositoryDescriptor().markModified(namedDescriptor);
		// Pass to listeners
		for (int i = 0; i < modifiedListeners.size(); i++) {
			((IModifiedListener) modifiedListeners.get(i))
					.modifiedHandler(namedDescriptor);
		}
	}

	protected void dispose() {
	}

}
