package com.belmemex.repository.runtime;

/**
 * The read-only runtime view of a Class descriptor.
 */
public interface IClassDescriptor {

    /**
     * Returns the class's id (a GUID string).
     * @return the class's id.
     */
    public String getId();

    /**
     * Returns the class's name.
     * @return the class's name.
     */
    public String getName();

    /**
     * Returns the class's caption.
     * @return the class's caption.
     */
    public String getCaption();

    /**
     * Returns the class's caption for specified language.
     * @param language the language's descriptor.
     * @return the class's caption.
     */
    public String getCaption(ILanguageDescriptor language);

    /**
     * Returns the attribute descriptor, defined for this class by name.
     * @param name the attribute descriptor's name.
     * @return the attribute descriptor.
     */
    public IAttributeDescriptor getAttributeDescriptor(String name);

    /**
     * Returns the attribute descriptor, defined for this class by it's id.
     * @param id the attribute descriptor's id.
     * @return the attribute descriptor.
     */
    public IAttributeDescriptor getAttributeDescriptorById(String id);

    /**
     * Returns the form descriptor, defined for this class by name.
     * @param name the form descriptor's name.
     * @return the form descriptor.
     */
    public IFormDescriptor getFormDescriptor(String name);

    /**
     * Returns the set of form descriptors, defined for this class.
     * @return the set of form descriptors, defined for this class.
     */
    public IFormDescriptor[] getForms();

    /**
     * Returns the set of the attribute descriptors, defined for this class.
     * @return the set of the attribute descriptors, defined for this class.
     */
    public IAttributeDescriptor[] getAttributes();

    /**
     * Returns the full class's name, including the parents' names.
     * @return the full class's name.
     */
    public String getFullName();

    /**
     * Returns the parent of that class.
     * @return the parent of that class
     */
    public IClassDescriptor getParent();

    /**
     * Returns the name of the tag associated with this class.
     * @return the name of the tag associated with this class.
     */
    public String getTagTemplate();

    /**
     * Returns the name of the tag associated with this class for specified language.
     * @param language the language's descriptor.
     * @return the name of the tag associated with this class.
     */
    public String getTagTemplate(ILanguageDescriptor language);

    /**
     * Returns whether this class is a system one.
     * @return whether this class is a system one.
     */
    public boolean isSystem();

    /**
     * Checks whether a class assignable from another. E. g. for classes "Сотрудник", "Физическое лицо" and "Должность"
     * and the relation "сотрудник" <-> "должность" (many-to-many), "должность" may be bound to "сотрудник", and in the UI
     * you will be able to select all the "physical bodies" and all the "workers" for a relation side. This method
     * lets you know whether one of the classes from the two is assignable from another.
     * @param classDescriptor the class to check.
     * @return whether one of the classes from the two is assignable from another.
     */
    public boolean isAssignableFrom(IClassDescriptor classDescriptor);

    /**
     * Returns the owner of that class as a repository descriptor.
     * @return the owner of that class.
     */
    public IRepositoryDescriptor getRepositoryDescriptor();

    /**
     * Returns the image descriptor, associated with this class.
     * @return the image descriptor
     */
    public IImageDescriptor getIcon8();

    /**
     * Returns the image descriptor, associated with this class.
     * @return the image descriptor
     */
    public IImageDescriptor getIcon16();

    /**
     * Returns the image descriptor, asociated with this class.
     * @return the image descriptor
     */
    public IImageDescriptor getIcon32();

    /**
     * Returns the java (value object) class for the current object class.
     * @return the java (value object) class.
     */
    public Class getJavaVoClass();

    /**
     * Returns the java (business object) class for the current object class.
     * @return the java (business object) class.
     */
    public Class getJavaClass();

    /**
     * Returns the set of the role descriptors, connected to this class.
     * @return the set of the role descriptors, connected to this class
     */
    public IRoleDescriptor[] getHostedRoles();

    /**
     * Returns the role descriptor, connected to this class
     * for the specified relation and for the specified role in the relation
     * @param relationName the name of the relation descriptor
     * @param roleName the name of the role descriptor
     * @return the role descriptor, connected to the class
     */
    public IRoleDescriptor getHostedRole(String relationName, String roleName);

    /**
     * Returns the set of the role descriptors, conected to the opposite sides of the relations
     * of this class.
     * @return the set of the role descriptors
     */
    public IRoleDescriptor[] getOppositeRoles();

    /**
     * Returns the role descriptor with the specified name
     * in the specified relation.
     * @param relationName the name of the relation descriptor
     * @param roleName the name of the role descriptor
     * @return the role descriptor
     */
    public IRoleDescriptor getOppositeRole(String relationName, String roleName);
}
