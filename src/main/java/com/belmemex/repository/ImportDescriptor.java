/*
 * Holds the name and version of an imported repository and maps them to and from the name and
 * version attributes of an XML element. Two imports are equal when their names match, whatever
 * their versions, and hashCode uses the name alone to agree with that.
 */
package com.belmemex.repository;

import org.w3c.dom.Element;

/**
 * Describes import repository. 
 */
public class ImportDescriptor {

	/** Imported repository name */
	protected String name;
	
	/** Imported repository version */
	protected String version;

	/**
	 * Constructor for ImportDescriptor.
	 */
	public ImportDescriptor() {
		super();
	}

	public ImportDescriptor(String name) {
		// An import made from a name alone gets "?" as its version.
		this(name, "?"); //$NON-NLS-1$
	}

	public ImportDescriptor(String name, String version) {
		this.name = name;
		this.version = version;
	}

	/** Returns name */
	public String getName() {
		return name;
	}

	/** Returns version */
	public String getVersion() {
		return version;
	}

	// Setters
	public void setName(String name) {
		this.name = name;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	protected void load(Element element) throws RepositoryException {
		// Under DOM getAttribute rules, a missing attribute reads as an empty string.
		setName(element.getAttribute("name")); //$NON-NLS-1$
		setVersion(element.getAttribute("version")); //$NON-NLS-1$
	}

	protected void save(Element element) throws RepositoryException {
		element.setAttribute("name", getName()); //$NON-NLS-1$
		element.setAttribute("version", getVersion()); //$NON-NLS-1$
	}

	public boolean equals(Object object) {
		boolean result = false;

		if (object instanceof ImportDescriptor
				&& ((ImportDescriptor) object).getName().equals(getName())) {
			result = true;
		}

		return result;
	}
	
	public int hashCode() {
		return name.hashCode();
	}

}
