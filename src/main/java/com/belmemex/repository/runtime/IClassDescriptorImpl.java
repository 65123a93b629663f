package com.belmemex.repository.runtime;

import com.belmemex.repository.AttributeDescriptor;
import com.belmemex.repository.ClassDescriptor;
import com.belmemex.repository.FormDescriptor;
import com.belmemex.repository.ImageDescriptor;
import com.belmemex.repository.LanguageDescriptor;
import com.belmemex.repository.RelationDescriptor;
import com.belmemex.repository.RepositoryDescriptor;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The implementation of the class descriptor interface. 
 */
class IClassDescriptorImpl implements IClassDescriptor {

    /**
     * All lookups go through this wrapped descriptor. Accessors build new wrappers on each call
     * instead of caching them.
     */
    private ClassDescriptor descriptor;

    /**
     * Returns the class's id (a GUID string).
     * @return the class's id.
     */
    public String getId() {
        return descriptor.getId();
    }

    /**
     * Returns the class's name.
     * @return the class's name.
     */
    public String getName() {
        return descriptor.getName();
    }    

    /**
     * Returns the class's caption.
     * @return the class's caption.
     */
    public String getCaption() {
        return descriptor.getCaption();
    }    

    /**
     * Returns the class's caption for specified language.
     * @param language the language's descriptor.
     * @return the class's caption.
     */
    public String getCaption(ILanguageDescriptor language) {
        LanguageDescriptor langDesc = (LanguageDescriptor) descriptor.getRepositoryDescriptor().getLanguagesMap().get(language.getName());
        return descriptor.getDisplayedCaption(langDesc);
    }    
    

    /**
     * Returns the attribute descriptor, defined for this class by name.
     * @param name the attribute descriptor's name.
     * @return the attribute descriptor.
     */
    public IAttributeDescriptor getAttributeDescriptor(String name) {
        // Returns null when no attribute has that name, rather than a wrapper around null.
        AttributeDescriptor attrDesc = descriptor.getAttributeDescriptorAll(name);
        return attrDesc != null ? 
            new IAttributeDescriptorImpl(attrDesc) : null;
    }
    
    /**
     * Returns the attribute descriptor, defined for this class by it's id.
     * @param id the attribute descriptor's id.
     * @return the attribute descriptor.
     */
    public IAttributeDescriptor getAttributeDescriptorById(String id) {
        // Linear search that builds wrappers for every attribute on each call. It returns null
        // when nothing matches, and a null id never matches because it is passed to equals.
        IAttributeDescriptor[] attributes = getAttributes();
        for (int i = 0; i < attributes.length; i++) {
            if (attributes[i].getId().equals(id)) {
                return attributes[i];
            }            
        }
        return null;
    }

    /**
     * Returns the form descriptor, defined for this class by name.
     * @param name the form descriptor's name.
     * @return the form descriptor.
     */
    public IFormDescriptor getFormDescriptor(String name) {
        // Returns null when no form has that name.
        FormDescriptor frmDesc = descriptor.getFormDescriptorAll(name);
        return frmDesc != null ? new IFormDescriptorImpl(frmDesc) : null;
    }    

    /**
     * Returns the set of form descriptors, defined for this class.
     * @return the set of form descriptors, defined for this class.
     */
    public IFormDescriptor[] getForms() {
        return IFormDescriptorImpl.convertArray(descriptor.getFormsAll());
    }

    /**
     * Returns the set of the attribute descriptors, defined for this class.
     * @return the set of the attribute descriptors, defined for this class.
     */
    public IAttributeDescriptor[] getAttributes() {
        return IAttributeDescriptorImpl.convertArray(
            descriptor.getAttributesAll());
    }


    /**
     * Returns the full class's name, including the parents' names.
     * @return the full class's name.
     */
    public String getFullName() {
        return descriptor.getFullName();
    }


    /**
     * Returns the parent of that class.
     * @return the parent of that class
     */
    public IClassDescriptor getParent() {
        // Returns null for a class without a parent.
        ClassDescriptor classDesc = descriptor.getParent();
        return classDesc != null ? 
            new IClassDescriptorImpl(classDesc) : null;    
    }


    /**
     * Returns the name of the tag associated with this class.
     * @return the name of the tag associated with this class.
     */
    public String getTagTemplate() {
        return descriptor.getTagTemplate();
    }

    /**
     * Returns the name of the tag associated with this class for specified language.
     * @param language the language's descriptor.
     * @return the name of the tag associated with this class.
     */
    public String getTagTemplate(ILanguageDescriptor language) {
        LanguageDescriptor langDesc = (LanguageDescriptor) descriptor.getRepositoryDescriptor().getLanguagesMap().get(language.getName());
        return descriptor.getTagTemplate(langDesc);
    }

    /**
     * Returns whether this class is a system one.
     * @return whether this class is a system one.
     */
    public boolean isSystem() {
        return descriptor.isSystem();
    }


    /**
     * Checks whether a class assignable from another. E. g. for classes "Сотрудник", "Физическое лицо" and "Должность"
     * and the relation "сотрудник" <-> "должность" (many-to-many), "должность" may be bound to "сотрудник", and in the UI
     * you will be able to select all the "physical bodies" and all the "workers" for a relation side. This method
     * lets you know whether one of the classes from the two is assignable from another.
     * @param classDescriptor the class to check.
     * @return whether one of the classes from the two is assignable from another.
     */
    public boolean isAssignableFrom(IClassDescriptor classDescriptor) {
        // Only works with this implementation. Any other IClassDescriptor yields false, even if it
        // describes an assignable class.
        if(classDescriptor instanceof IClassDescriptorImpl) {
            return descriptor.isAssignableFrom(((IClassDescriptorImpl)classDescriptor).descriptor);
        }
        return false;
    }


    /**
     * Returns the owner of that class as a repository descriptor.
     * @return the owner of that class.
     */
    public IRepositoryDescriptor getRepositoryDescriptor() {
        RepositoryDescriptor repDesc = descriptor.getRepositoryDescriptor();  
        // Returns null when the class has no owning repository.
        return repDesc != null ? 
            new IRepositoryDescriptorImpl(repDesc) : null;            
    }
    
    /**
     * Constructor for the class descriptor implementation.
     * @param descriptor the class descriptor implementation.     
     */
    public IClassDescriptorImpl(ClassDescriptor descriptor) {
        this.descriptor = descriptor;
    }


    /**
     * Returns the image descriptor, associated with this class.
     * @return the image descriptor
     */
    public IImageDescriptor getIcon8() {
        ImageDescriptor imgDesc = descriptor.getIcon8();
        // Each icon getter returns null when that icon size is not set.
        return imgDesc != null ? 
            new IImageDescriptorImpl(imgDesc) : null;
    }


    /**
     * Returns the image descriptor, associated with this class.
     * @return the image descriptor
     */    
    public IImageDescriptor getIcon16() {
        ImageDescriptor imgDesc = descriptor.getIcon16();
        return imgDesc != null ? 
            new IImageDescriptorImpl(imgDesc) : null;
    }


    /**
     * Returns the image descriptor, asociated with this class.
     * @return the image descriptor
     */
    public IImageDescriptor getIcon32() {
        ImageDescriptor imgDesc = descriptor.getIcon32();
        return imgDesc != null ? 
            new IImageDescriptorImpl(imgDesc) : null;
    }

    /**
     * Returns the java (value object) class for the current object class.
     * @return the java (value object) class.
     */
    public Class getJavaVoClass() {
        return descriptor.getJavaVoClass();
    }


    /**
     * Returns the java (business object) class for the current object class.
     * @return the java (business object) class.
     */
    public Class getJavaClass() {
        return descriptor.getJavaClass();
    }


    /**
     * Converts the array of ClassDescriptor
     * implementations to the array of IClassDescriptor interfaces.
     * @param array the array which should be converted to another.
     * @return the converted array.
     */
    static IClassDescriptor[] convertArray(ClassDescriptor[] array) {
        // One wrapper is made per element, in the same order. An empty array gives an empty array.
        IClassDescriptor[] result = new IClassDescriptor[array.length];
        for (int i = 0; i < array.length; i++) {
            result[i] = new IClassDescriptorImpl(array[i]);
        }
        return result;
    }


    /**
     * Returns the set of the role descriptors, connected to this class.
     * @return the set of the role descriptors, connected to this class
     */
    public IRoleDescriptor[] getHostedRoles() {
        List sourceRelations = descriptor.getRelationSourceAll();
        List targetRelations = descriptor.getRelationTargetAll();
        // The list is sized for both lists together. Roles from relations where this class is the
        // source come first, then roles from relations where it is the target. A relation with
        // this class on both sides contributes two roles.
        ArrayList resultList = new ArrayList(sourceRelations.size() + targetRelations.size());
        RelationDescriptor element;
        for (Iterator iter = sourceRelations.iterator(); iter.hasNext(); ) {
            element = (RelationDescriptor) iter.next();
            // The source side of a relation is role A.
            resultList.add(new IRoleDescriptorImpl(element.getRoleA()));
        }
        for (Iterator iter = targetRelations.iterator(); iter.hasNext(); ) {
            element = (RelationDescriptor) iter.next();
            // The target side of a relation is role B.
            resultList.add(new IRoleDescriptorImpl(element.getRoleB()));
        }
        IRoleDescriptor[] result = new IRoleDescriptor[resultList.size()];
        resultList.toArray(result);
        return result;
    }           
    
    
    /**
     * Returns the role descriptor, connected to this class
     * for the specified relation and for the specified role in the relation
     * @param relationName the name of the relation descriptor
     * @param roleName the name of the role descriptor
     * @return the role descriptor, connected to the class
     */ 
    public IRoleDescriptor getHostedRole(String relationName, String roleName) {
        // The repository, the relation and the role must all exist, because each lookup result is
        // dereferenced without a null check.
        IRelationDescriptor relDesc = this.getRepositoryDescriptor().getRelation(relationName);
        IRoleDescriptor roleDesc = relDesc.getRole(roleName);
        // Returns the role only if the role's class is assignable from this class; otherwise it
        // returns null.
        return roleDesc.getClassDescriptor().isAssignableFrom(this) ? roleDesc : null;
    }
    
    
    /**
     * Returns the set of the role descriptors, conected to the opposite sides of the relations
     * of this class.
     * @return the set of the role descriptors
     */
    public IRoleDescriptor[] getOppositeRoles() {        
        // The result has the same length and order as getHostedRoles. Entry i is the role
        // connected to hosted role i.
        IRoleDescriptor[] roles = getHostedRoles();
        IRoleDescriptor[] result = new IRoleDescriptor[roles.length];
        for (int i = 0; i < result.length; i++) {
            result[i] = roles[i].getConnectedRole();
        }
        return result;
    }
    
    
    /**
     * Returns the role descriptor with the specified name
     * in the specified relation.
     * @param relationName the name of the relation descriptor
     * @param roleName the name of the role descriptor
     * @return the role descriptor
     */
    public IRoleDescriptor getOppositeRole(String relationName, String roleName) {
        IRelationDescriptor relDesc = this.getRepositoryDescriptor().getRelation(relationName);
        // Returns the named role as found, without checking it against this class.
        return relDesc.getRole(roleName);
    }



    /**
     * Checks two instances for equality. It is possible to have
     * a few implementations for the same class descriptor,
     * because of the working with the several data session.
     * So, comparison is delegated to the wrapped descriptors.
     * @param obj instance for comparison.
     * @return result.
     */
    public boolean equals(Object obj) {
        if(obj instanceof IClassDescriptorImpl) {
            return descriptor.equals(((IClassDescriptorImpl)obj).descriptor);
        }
        return false;
    }
    
    public int hashCode() {
        // Agrees with equals, because both delegate to the wrapped descriptor. Different wrappers
        // of one class therefore work interchangeably as hash keys.
        return descriptor.hashCode();
    }
}
