/*
 * Models one attribute of a class in a repository: its type, optional enum, length and required
 * flag, tied to its owning class descriptor and the repository's per-language string resources.
 * Setters store the new value and mark the descriptor modified. Renaming checks identifier syntax
 * and uniqueness within the owning class before storing the name. load reads these fields from a
 * DOM element through the same setters, and save writes them back.
 */
package com.belmemex.repository;

import com.belmemex.repository.util.JavaLexicalStructure;
import com.belmemex.repository.util.StringResource;

import org.w3c.dom.Element;

public class AttributeDescriptor extends UniqueDescriptor {

	private ClassDescriptor classDescriptor;
	private TypeDescriptor type;
	private EnumDescriptor enum_;
	private int length;
	private boolean required = false;

	public AttributeDescriptor(ClassDescriptor classDescriptor) {
		this.classDescriptor = classDescriptor;
	}

	public EnumDescriptor getEnum()
	{
		return enum_;
	}

	public ClassDescriptor getClassDescriptor() {
		return classDescriptor;
	}

	public RepositoryDescriptor getRepositoryDescriptor() {
		return getClassDescriptor().getRepositoryDescriptor();
	}

	public int getLength() {
		return length;
	}

	public String getTagName() {
		return "attribute";
	}

	protected String getStringResourceTagName() {
		return new StringBuffer("attribute_").append(
				getClassDescriptor().getName().toUpperCase()).toString();
	}

	public TypeDescriptor getType() {
		return type;
	}

	/**
	 * Enum-typed attributes report the enum's full name; all others report the Java class name of
	 * their type descriptor's Java type.
	 */
	public String getTypeName() {
		String typeName;
			if (getType() == TypeDescriptor.ENUM) {
				typeName = getEnum().getFullName();
			} else {
				typeName = getType().getJavaType().getName();
			}
		return typeName;
	}

	public boolean isRequired() {
		return required;
	}

	/**
	 * For each repository language, renames the key S_ATTRIBUTE_<OLDCLASS>_<ATTR> to use the new
	 * class name. For example, oldName "order", name "invoice" and attribute "total" turn
	 * S_ATTRIBUTE_ORDER_TOTAL into S_ATTRIBUTE_INVOICE_TOTAL.
	 */
	protected void changeClassName(String oldName, String name) {
		StringResource stringResource;
		LanguageDescriptor[] languages;
		int i;
		languages = getRepositoryDescriptor().getLanguages();
		for (i = 0; i < languages.length; i++) {
			stringResource = getRepositoryDescriptor().getStringResource(
					languages[i]);
			stringResource.renameStringKey(
					new StringBuffer("S_").append(getTagName().toUpperCase())
							.append("_").append(oldName.toUpperCase())
							.append("_").append(getName().toUpperCase())
							.toString(),
					new StringBuffer("S_").append(getTagName().toUpperCase())
							.append("_").append(name.toUpperCase()).append("_")
							.append(getName().toUpperCase()).toString());
		}
		markModified(this);
	}

	/**
	 * Validates a name without storing it. Keeping the current name passes at once; otherwise the
	 * name must be a valid identifier and unused in the owning class, or ATTRIBUTE_EXIST is thrown
	 * with the name and the class name.
	 */
	public void checkName(String name) throws RepositoryException {
		if ((getName() != null) && (getName().equals(name)))
			return;

		JavaLexicalStructure.checkValid(name);

		if (getClassDescriptor().containsAttributeDescriptor(name)) {
			throw RepositoryException.generate(
					"ATTRIBUTE_EXIST",
					new String[] {
							name,
							getClassDescriptor().getName()
			});
		}
	}

	/**
	 * Each branch stores the enum and marks the descriptor modified, switching the type to ENUM if
	 * needed; length is left unchanged.
	 */
	public void setEnum(EnumDescriptor _enum)
	{
		if(type==null)
		{
			type=TypeDescriptor.ENUM;
			enum_=_enum;
			markModified(this);
		}
		else if (!type.equals(TypeDescriptor.ENUM))
		{
			type=TypeDescriptor.ENUM;
			enum_=_enum;
			markModified(this);
		}
		else
		{
			enum_=_enum;
			markModified(this);
		}
	}

	/**
	 * Setting the same type again does nothing. Switching an existing non-enum type to ENUM throws
	 * ENUM_NOT_SPECIFIED because no enum is supplied; setEnum covers that case.
	 */
	public void setType(TypeDescriptor _type) throws RepositoryException
	{
		if(type==null)
		{
			type=_type;
			enum_=null;
			markModified(this);
		}
		else if (!type.equals(_type))
		{
			if(_type==TypeDescriptor.ENUM)
				throw RepositoryException.generate("ENUM_NOT_SPECIFIED");
			type=_type;
			enum_=null;
			markModified(this);
		}
	}

	/**
	 * Marks the descriptor modified only when the type or the length differs, and always clears
	 * the enum on change.
	 */
	public void setType(TypeDescriptor _type, int arg_length) {
		if(type==null)
		{
			type=_type;
			length=arg_length;
			enum_=null;
			markModified(this);
		}
		else if (!type.equals(_type) ||length!=arg_length)
		{
			type=_type;
			length=arg_length;
			enum_=null;
			markModified(this);
		}
	}

	public void setRequired(boolean required) {
		this.required = required;
		markModified(this);
	}

	public void setLength(int length) throws RepositoryException {
		// Accepts 0 through 2147483640 inclusive; for example, -1 throws INVALID_LENGTH and leaves
		// the old length.
		if ((length <= 2147483640) && (length >= 0)) {
			this.length = length;
			markModified(this);
		} else {
			throw RepositoryException.generate("INVALID_LENGTH");
		}
	}

	public void setCaption(String caption) throws RepositoryException {
		super.setCaption(caption);
		markModified(this);
	}

	public void setCaption(String caption, LanguageDescriptor language)
			throws RepositoryException {
		super.setCaption(caption, language);
		markModified(this);
	}

	public void setName(String name) throws RepositoryException {
		String oldName;
		// Returning here keeps an unchanged name from marking the descriptor modified.
		if ((getName() != null) && (getName().equals(name)))
			return;
		JavaLexicalStructure.checkValid(name);
		if (!getClassDescriptor().containsAttributeDescriptor(name)) {
			oldName = getName();
			super.setName(name);
			// On the first naming the old name is null, so the class has no entry to refresh.
			if (oldName != null) {
				getClassDescriptor().refreshAttributeName(oldName);
			}
			markModified(this);
		} else {
			throw RepositoryException.generate(
					"ATTRIBUTE_EXIST",
					new String[] {
							name,
							getClassDescriptor().getName()
			});
		}
	}
	protected void load(Element attribElement) throws RepositoryException {
		super.load(attribElement);
	String type=attribElement.getAttribute("type");
	TypeDescriptor typeDesc=TypeDescriptor.getByName(type);
	// For an enum the name is looked up as written, then as a full name built by createFullName;
	// this path does not read length.
	if(typeDesc==TypeDescriptor.ENUM){
	if(classDescriptor.getRepositoryDescriptor().containsEnumDescriptor(attribElement.getAttribute("enum")))
		setEnum(classDescriptor.getRepositoryDescriptor().getEnumDescriptor(attribElement.getAttribute("enum")));
	else
		setEnum(classDescriptor.getRepositoryDescriptor().getEnumDescriptor(getRepositoryDescriptor().createFullName(attribElement.getAttribute("enum"))));
	}
	else{
	// Without a length attribute the one-argument setType runs and the stored length is kept.
	if(attribElement.hasAttribute("length"))
	setType(typeDesc, Integer.parseInt( attribElement.getAttribute("length") ));
	else
	setType(typeDesc);
	}
		// DOM returns an empty string for a missing attribute, so only a literal "true" sets
		// required; it is never reset to false here.
		if (attribElement.getAttribute("required").equals("true"))
			required = true;
	}

	protected void save(Element attribElement) throws RepositoryException {
		super.save(attribElement);
		attribElement.setAttribute("type", getType().getName());
		if (getType() == TypeDescriptor.ENUM) {
			attribElement.setAttribute("enum", getEnum().getFullName());
		}
		// Length is written for every type, including enums; required is omitted when false, which
		// load reads back as not required.
		attribElement.setAttribute("length", Integer.toString(getLength()));
		if (required)
			attribElement.setAttribute("required", "true");
	}
}
