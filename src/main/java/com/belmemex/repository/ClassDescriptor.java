package com.belmemex.repository;

import com.belmemex.repository.runtime.RepositoryRuntimeException;
import com.belmemex.repository.util.JavaLexicalStructure;
import com.belmemex.repository.util.StringResource;

import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * The class used for describe class.
 *
 */
public class ClassDescriptor extends UniqueDescriptor {
    private String parentName;
    private RepositoryDescriptor repositoryDescriptor;
    private Map attributes = new TreeMap();
    private Map forms = new TreeMap();
    private ImageDescriptor icon8 = null;
    private ImageDescriptor icon16 = null;
    private ImageDescriptor icon32 = null;
    private boolean isSystem = false;
    private StringBuffer methods = new StringBuffer();

    /**
     * Creates new instance of the ClassDescriptor.
     * @param repository Parent repository (namespace)
     */
    public ClassDescriptor(RepositoryDescriptor repository) {
        repositoryDescriptor = repository;
    }

    /**
     * Gets the repository.
     * @return RepositoryDescriptor object.
     */
    public RepositoryDescriptor getRepositoryDescriptor() {
        return repositoryDescriptor;
    }

    /**
     * Gets the attribute descriptor by name.
     * @param name Atribute name
     * @return AttributeDescriptor object.
     */
    public AttributeDescriptor getAttributeDescriptor(String name) {
        return (AttributeDescriptor)attributes.get(name);
    }

    /**
     * Gets the attribute descriptor by id.
     * @param id Attribute id
     * @return AttributeDescriptor object.
     */
    public AttributeDescriptor getAttributeDescriptorById(String id) {
        // Linear scan of this class's own attributes; the first id match is returned, null when
        // none matches.
        AttributeDescriptor attributeDescriptor = null;
        AttributeDescriptor[] attributeDescriptors = getAttributes();
        for (int i = 0; i<attributeDescriptors.length; i++) {
            if (attributeDescriptors[i].getId().equals(id)) {
                attributeDescriptor = attributeDescriptors[i];
                break;
            }
        };
        return attributeDescriptor;
    }

    /**
     * Gets the attribute descriptor by name. Search holds in inherits classes.
     * @param name Attribute name
     * @return AttributeDescriptor object.
     */
    public AttributeDescriptor getAttributeDescriptorAll(String name) {
        // The nearest class wins: a local attribute shadows one of the same name higher in the
        // chain, and null comes back only when no class in the chain has it.
        AttributeDescriptor attributeDescriptor = null;
        if (containsAttributeDescriptor(name)) {
            attributeDescriptor = getAttributeDescriptor(name);
        } else if (getParent()!=null) {
            attributeDescriptor = getParent().getAttributeDescriptorAll(name);
        }
        return attributeDescriptor;
    }

    /**
     * Gets the form descriptor by name.
     * @param name Form name
     * @return FormDescriptor object.
     */
    public FormDescriptor getFormDescriptor(String name) {
        return (FormDescriptor)forms.get(name);
    }

    /**
     * Gets the form descriptor by name. Search holds in inherits classes.
     * @param name Form name
     * @return FormDescriptor object.
     */
    public FormDescriptor getFormDescriptorAll(String name) {
        FormDescriptor formDescriptor = null;
        if (containsFormDescriptor(name)) {
            formDescriptor = getFormDescriptor(name);
        } else if (getParent()!=null) {
            formDescriptor = getParent().getFormDescriptorAll(name);
        }
        return formDescriptor;
    }

    /**
     * Gets the map whitch contains the forms of class.
     * <p>
     *   Map contains key=name, value=FormDescriptor;
     * </p>
     * @return Map of forms.
     */
    public Map getFormsMap() {
        return forms;
    }

    /**
     * Converts Java objects the set of FormDescriptors.
     * @param array 
     * @return FormDescriptor[] FormDescriptors.
     */
    private FormDescriptor[] convertToFormDescriptor(Object[] array) {
        FormDescriptor[] formDescriptors = new FormDescriptor[array.length];
        for (int i = 0; i<array.length; i++) {
            formDescriptors[i] = (FormDescriptor)array[i];
        };
        return formDescriptors;
    }

    /**
     * Gets class forms.
     * @return Set of FormDescriptor objects.
     */
    public FormDescriptor[] getForms() {
        return convertToFormDescriptor(getFormsMap().values().toArray());
    }

    /**
     * Gets set of forms for class and all its parents classes (for inherited forms).
     * @return Set of FormDescriptor objects.
     */
    public FormDescriptor[] getFormsAll() {
        // Local forms come first, then the parent chain's; entries with the same name are all
        // kept. With 2 local and 3 inherited forms the result has 5 entries and the inherited ones
        // start at index 2.
        FormDescriptor[] result;
        if (getParent()!=null) {
            FormDescriptor[] localForms = getForms();
            FormDescriptor[] parentForms = getParent().getFormsAll();
            result = new FormDescriptor[parentForms.length + localForms.length];
            for (int i = 0; i<localForms.length; i++) {
                result[i] = localForms[i];
            };
            for (int i = 0; i<parentForms.length; i++) {
                result[localForms.length + i] = parentForms[i];
            };
        } else {
            result = getForms();
        };
        return result;
    }

    /**
     * Gets the 8x8 size icon.
     * @return ImageDescriptor object.
     */
    public ImageDescriptor getIcon8() {
        return icon8;
    }

    /**
     * Gets the 16x16 size icon.
     * @return ImageDescriptor object.
     */
    public ImageDescriptor getIcon16() {
        return icon16;
    }

    /**
     * Gets the 32x32 size icon.
     * @return ImageDescriptor object.
     */
    public ImageDescriptor getIcon32() {
        return icon32;
    }

    /**
     * Gets the Map contains the attributes of class.
     * <p>
     *   Map contains key=name, value=AttributeDescriptor;
     * </p>
     * @return Map.
     */
    public Map getAttributesMap() {
        return attributes;
    }

    /**
     * Gets the Map contains the attributes of class and its parents classes.
     * <p>
     *   Map contains key=name, value=AttributeDescriptor;
     * </p>
     * @return Map.
     */
    public Map getAttributesMapAll() {
        // The parent chain is merged over the local map and the local map over that again, so on a
        // name present in both the class's own descriptor is the one in the result, as in
        // getAttributeDescriptorAll.
        Map result = new TreeMap(getAttributesMap());
        if (getParent()!=null) {
            result.putAll(getParent().getAttributesMapAll());
            result.putAll(getAttributesMap());
        }
        return result;
    }

    /**
     * Converts Java objects to AttributeDescriptors.
     * @param array
     * @return Set of AttributeDescriptor objects.
     */
    private AttributeDescriptor[] convertToAttributeDescriptor(Object[] array) {
        AttributeDescriptor[] attributeDescriptors = new AttributeDescriptor[array.length];
        for (int i = 0; i<array.length; i++) {
            attributeDescriptors[i] = (AttributeDescriptor)array[i];
        };
        return attributeDescriptors;
    }

    /**
     * Gets attributes of class.
     * @return Set of AttributeDescriptor objects.
     */
    public AttributeDescriptor[] getAttributes() {
        return convertToAttributeDescriptor(getAttributesMap().values().toArray());
    }

    /**
     * Get set of attributes for class and its parents classes (for inherited attributes).
     * @return Set of AttributeDescriptor objects.
     */
    public AttributeDescriptor[] getAttributesAll() {
        // Same layout as getFormsAll: local attributes first, then inherited ones, with no removal
        // of duplicate names.
        AttributeDescriptor[] result;
        if (getParent()!=null) {
            AttributeDescriptor[] localAttributes = getAttributes();
            AttributeDescriptor[] parentAttributes = getParent().getAttributesAll();
            result = new AttributeDescriptor[parentAttributes.length + localAttributes.length];
            for (int i = 0; i<localAttributes.length; i++) {
                result[i] = localAttributes[i];
            };
            for (int i = 0; i<parentAttributes.length; i++) {
                result[localAttributes.length + i] = parentAttributes[i];
            };
        } else {
            result = getAttributes();
        };
        return result;
    }

    /**
     * Gets class fully qualified name.
     * @return Fully qualified name.
     */
    public String getFullName() {
        return getRepositoryDescriptor().createFullName(getName());
    }

    /**
     * Gets package name from repository.
     * @return Package name.
     */
    public String getPackageName() {
        return getRepositoryDescriptor().getPackageName();
    }

    /**
     * Gets the methods.
     * @return Methods of class.
     */
    public StringBuffer getMethods() {
        return methods;
    }

    /**
     * Gets the parent class.
     * @return Parent ClassDescriptor.
     */
    public ClassDescriptor getParent() {
        return getRepositoryDescriptor().getClassDescriptorAll(parentName);
    }

    /**
     * Gets the tag name using in the repository xml.
     * @return String tag name.
     */
    public String getTagName() {
        return "class"; //$NON-NLS-1$
    }

    /**
     * Gets the string resource tag name.
     * @return String resource tag name.
     */
    protected String getStringResourceTagName() {
        // Part of the string resource key built in getTagTemplate and setTagTemplate; changing it
        // orphans strings already stored under the old key.
        return "class"; //$NON-NLS-1$
    }

    /**
     * Get the string pattern for class (for default locale).
     * @return String pattern.
     */
    public String getTagTemplate() {
        String tagTemplate = null;
        try {
            StringResource stringResource = getRepositoryDescriptor().getStringResource(getRepositoryDescriptor().getDefaultLanguage());
            // Key format is "S_TAG_", the upper-cased tag name, "_", then the upper-cased class
            // name: a class "Customer" gives "S_TAG_CLASS_CUSTOMER". Any failure in the lookup is
            // swallowed and null is returned.
            tagTemplate = stringResource.getString(new StringBuffer("S_TAG_").append(getStringResourceTagName().toUpperCase()).append("_").append(getName().toUpperCase()).toString()); //$NON-NLS-1$ //$NON-NLS-2$
        } catch (Exception e) {
        };

        return tagTemplate;
    }

    /**
     * Get the string pattern for class.
     * @param languageDescriptor  The locale.
     * @return String pattern.
     */
    public String getTagTemplate(LanguageDescriptor languageDescriptor) {
        String tagTemplate = null;
        try {
            StringResource stringResource = getRepositoryDescriptor().getStringResource(languageDescriptor);
            tagTemplate = stringResource.getString(new StringBuffer("S_TAG_").append(getStringResourceTagName().toUpperCase()).append("_").append(getName().toUpperCase()).toString()); //$NON-NLS-1$ //$NON-NLS-2$
        } catch (Exception e) {
        };
        return tagTemplate;
    }

    /**
     * Gets the string pattern for class. If the string is empty, then default
     * string is using.
     * @param languageDescriptor The locale.
     * @return String pattern.
     */
    public String getDisplayedTagTemplate(LanguageDescriptor languageDescriptor) {
        String tagTemplate = null;
        try {
            StringResource stringResource = getRepositoryDescriptor().getStringResource(languageDescriptor);
            tagTemplate = stringResource.getString(new StringBuffer("S_TAG_").append(getStringResourceTagName().toUpperCase()).append("_").append(getName().toUpperCase()).toString()); //$NON-NLS-1$ //$NON-NLS-2$
        } catch (Exception e) {
        };
        // A null or blank template for the requested language falls back to the default language's
        // template, which may itself be null.
        if ((tagTemplate==null) || (tagTemplate.trim().equals(""))) { //$NON-NLS-1$
            tagTemplate = getTagTemplate();
        }
        return tagTemplate;
    }

    /**
     * Gets relations with specified source class.
     * @return List of RelationDescriptor.
     */
    public List getRelationSource() {
        return getRepositoryDescriptor().getRelationsWithSpecifiedSourceClass(this);
    }

    /**
     * Gets relations with specified target class.
     * @return List of RelationDescriptor.
     */
    public List getRelationTarget() {
        return getRepositoryDescriptor().getRelationsWithSpecifiedTargetClass(this);
    }

    /**
     * Gets relations with specified source class and source class in the inherits classes.
     * @return List of RelationDescriptor.
     */
    public List getRelationSourceAll() {
        // Relations of the root-most ancestor come first, each subclass's own relations appended
        // after; the list returned by the parent call is the one added to.
        List list;
        if (getParent()!=null) {
            list = getParent().getRelationSourceAll();
            list.addAll(getRelationSource());
        } else {
            list = getRelationSource();
        };
        return list;
    }

    /**
     * Gets relations with specified target class and target class in the inherits classes.
     * @return List of RelationDescriptor.
     */
    public List getRelationTargetAll() {
        List list;
        if (getParent()!=null) {
            list = getParent().getRelationTargetAll();
            list.addAll(getRelationTarget());
        } else {
            list = getRelationTarget();
        };
        return list;
    }

    /**
     * Gets flag of system class.
     * @return Flag of system class.
     */
    public boolean isSystem() {
        return isSystem;
    }

    /**
     * Indicates whether the given class is this class or inherits from it.
     * @param classDescriptor ClassDescriptor to check.
     * @return true if classDescriptor is this class or one of its descendants.
     */
    public boolean isAssignableFrom(ClassDescriptor classDescriptor) {
        // Walks up the argument's parent chain, so true means the argument is this class or a
        // descendant of it; null is never assignable.
        if (classDescriptor==null) {
            return false;
        };
        if (this.equals(classDescriptor)) {
            return true;
        } else if (classDescriptor.getParent()!=null) {
            return this.isAssignableFrom(classDescriptor.getParent());
        }
        return false;
    }

    /**
     * Check name coorectness.
     * @param name Name of class.
     * @throws com.belmemex.repository.RepositoryException If name is incorrect.
     */
    public void checkName(String name) throws RepositoryException {
        // Re-checking the current name returns at once, so a class is never reported as clashing
        // with itself. Otherwise the order is lexical check, repository-wide check, then a lookup
        // of the full name for an existing class.
        if ((getName()!=null) && (getName().equals(name)))
            return;
        JavaLexicalStructure.checkValid(name);
        getRepositoryDescriptor().checkName(name);
        if (getRepositoryDescriptor().containsClassDescriptor(getRepositoryDescriptor().createFullName(name))) {
            throw RepositoryException.generate("CLASS_EXIST", new String[] {name, getRepositoryDescriptor().getName()}); //$NON-NLS-1$
        };
    }

    /**
     * Indicates that class containes the attribute with specified name.
     * @param name Attribute name.
     * @return true If the attribute contains.
     */
    public boolean containsAttributeDescriptor(String name) {
        return attributes.containsKey(name);
    }

    /**
     * Indicates that class containes the attribute with specified name. Search holds in
     * inherits classes.
     * @param name Attribute name.
     * @return true If the attribute contains.
     */
    public boolean containsAttributeDescriptorAll(String name) {
        boolean result = false;
        if (attributes.containsKey(name)) {
            result = true;
        } else if ((getParent()!=null) && (getParent().containsAttributeDescriptorAll(name))) {
            result = true;
        }
        return result;
    }

    /**
     * Indicates that class containes the form with specified name.
     * @param name Form name.
     * @return true If the form contains.
     */
    public boolean containsFormDescriptor(String name) {
        return forms.containsKey(name);
    }

    /**
     * Indicates that class containes the form with specified name. Search holds in
     * inherits classes.
     * @param name Form name.
     * @return true If the form contains.
     */
    public boolean containsFormDescriptorAll(String name) {
        boolean result = false;
        if (forms.containsKey(name)) {
            result = true;
        } else if ((getParent()!=null) && (getParent().containsFormDescriptorAll(name))) {
            result = true;
        }
        return result;
    }

    /**
     * Sets the 8x8 size icon.
     * @param icon8 ImageDescriptor object.
     */
    public void setIcon8(ImageDescriptor icon8) {
        this.icon8 = icon8;
        markModified(this);
    }

    /**
     * Sets the 16x16 size icon.
     * @param icon16 ImageDescriptor object.
     */
    public void setIcon16(ImageDescriptor icon16) {
        this.icon16 = icon16;
        markModified(this);
    }

    /**
     * Sets the 32x32 size icon.
     * @param icon32 ImageDescriptor object.
     */
    public void setIcon32(ImageDescriptor icon32) {
        this.icon32 = icon32;
        markModified(this);
    }

    /**
     * Sets the class caption (for default locale).
     * @param caption The class caption.
     * @throws com.belmemex.repository.RepositoryException If the caption is incorrect.
     */
    public void setCaption(String caption) throws RepositoryException {
        super.setCaption(caption);
        markModified(this);
    }

    /**
     * Sets the class caption.
     * @param caption The class caption.
     * @param languageDescriptor The locale.
     * @throws com.belmemex.repository.RepositoryException If the caption is incorrect.
     */
    public void setCaption(String caption, LanguageDescriptor languageDescriptor) throws RepositoryException {
        super.setCaption(caption, languageDescriptor);
        markModified(this);
    }

    /**
     * Sets the unique name of class.
     * @param name Class name.
     * @throws com.belmemex.repository.RepositoryException If the class name is incorrect.
     */
    public void setName(String name) throws RepositoryException {
        // Same validation as checkName; an unchanged name returns before anything is marked
        // modified.
        if ((getName()!=null) && (getName().equals(name)))
            return;
        JavaLexicalStructure.checkValid(name);
        getRepositoryDescriptor().checkName(name);
        if (getRepositoryDescriptor().containsClassDescriptor(getRepositoryDescriptor().createFullName(name))) {
            throw RepositoryException.generate("CLASS_EXIST", new String[] {name, getRepositoryDescriptor().getName()}); //$NON-NLS-1$
        };
        // Attributes and forms are renamed before super.setName, while getName still returns the
        // old name. refreshClassName then receives the old name so the repository can re-key this
        // class; it runs whenever there was a previous name, even an empty one.
        String oldName = getName();
        // A null or empty old name means a class being named for the first time, so its children
        // have no old class name to replace.
        if ((oldName!=null) && (!oldName.equals(""))) { //$NON-NLS-1$
            Object[] attributesArray = attributes.values().toArray();
            for (int i = 0; i<attributesArray.length; i++) {
                ((AttributeDescriptor)attributesArray[i]).changeClassName(oldName, name);
            }
            Object[] formsArray = forms.values().toArray();
            for (int i = 0; i<formsArray.length; i++) {
                ((FormDescriptor)formsArray[i]).changeClassName(oldName, name);
            }
            // The tag template and the subclasses' parent-name follow the new name as well.
            LanguageDescriptor[] languages = getRepositoryDescriptor().getLanguages();
            for (int i = 0; i<languages.length; i++) {
                getRepositoryDescriptor().getStringResource(languages[i]).renameStringKey(new StringBuffer("S_TAG_").append(getStringResourceTagName().toUpperCase()).append("_").append(oldName.toUpperCase()).toString(), new StringBuffer("S_TAG_").append(getStringResourceTagName().toUpperCase()).append("_").append(name.toUpperCase()).toString()); //$NON-NLS-1$ //$NON-NLS-2$
            }
            ClassDescriptor[] classes = getRepositoryDescriptor().getClasses();
            for (int i = 0; i<classes.length; i++) {
                if (getFullName().equals(classes[i].parentName)) {
                    classes[i].parentName = getRepositoryDescriptor().createFullName(name);
                }
            }
        };
        super.setName(name);
        if (oldName!=null) {
            getRepositoryDescriptor().refreshClassName(oldName);
        };
        markModified(this);
    }

    /**
     * Sets the methods of the class.
     * @param methods The methods of class.
     */
    public void setMethods(StringBuffer methods) {
        // The caller's buffer is kept as is, not copied; null becomes an empty buffer so
        // getMethods does not return null after this call.
        if (methods != null) {
            this.methods = methods;
        } else {
            this.methods = new StringBuffer();
        }
        markModified(this);
    }

    /**
     * Sets the parent class.
     * @param parent The parent class.
     */
    public void setParent(ClassDescriptor parent) {
        // Null, or a class with this class's own id, clears the parent, so a class cannot be set
        // as its own direct parent.
        if ((parent!=null) && (!parent.getId().equals(getId()))) {
            parentName = parent.getFullName();
        } else {
            parentName = null;
        };
        markModified(this);
    }

    /**
     * Sets the string pattern for class (for default locale).
     * @param tagTemplate String pattern.
     * @throws com.belmemex.repository.RepositoryException If tagTemplate is incorrect.
     */
    public void setTagTemplate(String tagTemplate) throws RepositoryException {
        // Writes under the same key that getTagTemplate reads, so the class name must be set
        // before calling this.
        StringResource stringResource = getRepositoryDescriptor().getStringResource(getRepositoryDescriptor().getDefaultLanguage());
        stringResource.setString(new StringBuffer("S_TAG_").append(getStringResourceTagName().toUpperCase()).append("_").append(getName().toUpperCase()).toString(), tagTemplate); //$NON-NLS-1$ //$NON-NLS-2$
        markModified(this);
    }

    /**
     * Sets the string pattern for class.
     * @param tagTemplate String pattern.
     * @param languageDescriptor The locale.
     * @throws com.belmemex.repository.RepositoryException If tagTemplate is incorrect.
     */
    public void setTagTemplate(String tagTemplate, LanguageDescriptor languageDescriptor) throws RepositoryException {
        StringResource stringResource = getRepositoryDescriptor().getStringResource(languageDescriptor);
        stringResource.setString(new StringBuffer("S_TAG_").append(getStringResourceTagName().toUpperCase()).append("_").append(getName().toUpperCase()).toString(), tagTemplate); //$NON-NLS-1$ //$NON-NLS-2$
        markModified(this);
    }

    /**
     * Loads the ClassDescriptor from the xml node.
     * @param classElement XML node.
     * @throws com.belmemex.repository.RepositoryException If the ClassDescriptor is incorrect.
     */
    protected void load(Element classElement) throws RepositoryException {
        super.load(classElement);
        // Icons are resolved by name through the repository image list, so that list must be
        // loaded before classes.
        if (classElement.getAttribute("icon8")!=null) { //$NON-NLS-1$
            icon8 = getRepositoryDescriptor().getRepositoryImageListDescriptor().getImageDescriptor(classElement.getAttribute("icon8")); //$NON-NLS-1$
        }
        if (classElement.getAttribute("icon16")!=null) { //$NON-NLS-1$
            icon16 = getRepositoryDescriptor().getRepositoryImageListDescriptor().getImageDescriptor(classElement.getAttribute("icon16")); //$NON-NLS-1$
        }
        if (classElement.getAttribute("icon32")!=null) { //$NON-NLS-1$
            icon32 = getRepositoryDescriptor().getRepositoryImageListDescriptor().getImageDescriptor(classElement.getAttribute("icon32")); //$NON-NLS-1$
        }
        // parentName holds the parent's full name rather than a reference, so getParent resolves
        // it through the repository on every call; it is read only when the attribute is present,
        // so a reload without it keeps the previous value.
        if (classElement.hasAttribute("parent-name")) { //$NON-NLS-1$
            parentName = classElement.getAttribute("parent-name"); //$NON-NLS-1$
        }
        // Any value other than "true", ignoring case, makes the class non-system.
        if (classElement.hasAttribute("issystem")) { //$NON-NLS-1$
            isSystem = classElement.getAttribute("issystem").equalsIgnoreCase("true"); //$NON-NLS-1$ //$NON-NLS-2$
        }
        // Cleared first so loading into an existing descriptor replaces its attributes instead of
        // merging with them.
        attributes.clear();

        // getElementsByTagName matches descendants at any depth, in document order. Attributes are
        // keyed by name, so a later element with the same name replaces an earlier one.
        NodeList list = classElement.getElementsByTagName("attribute"); //$NON-NLS-1$
        for (int i = 0; i<list.getLength(); i++) {
            AttributeDescriptor newDesc = new AttributeDescriptor(this);
            newDesc.load((Element)list.item(i));
            attributes.put(newDesc.getName(), newDesc);
        }

        // Only the first methods element is used. Its first child must be a CDATA section,
        // otherwise INVALID_METHOD_DATA is thrown; an empty element gives an empty buffer, and no
        // element leaves the current methods as they were.
        list = classElement.getElementsByTagName("methods"); //$NON-NLS-1$
        if (list.getLength() > 0) {
            Node childNode = ((Element)list.item(0)).getFirstChild();
            if (childNode != null) {
                if (childNode.getNodeType() == Node.CDATA_SECTION_NODE) {
                    methods = new StringBuffer(childNode.getNodeValue());
                } else {
                    throw RepositoryException.generate("INVALID_METHOD_DATA"); //$NON-NLS-1$
                }
            } else {
                methods = new StringBuffer();
            }
        }
        
        // Cleared and rebuilt the same way as attributes; forms with duplicate names keep the last
        // one read.
        forms.clear();
        list = classElement.getElementsByTagName("form"); //$NON-NLS-1$
        for (int i = 0; i<list.getLength(); i++) {
            FormDescriptor newDesc = new FormDescriptor(this);
            newDesc.load((Element)list.item(i));
            forms.put(newDesc.getName(), newDesc);
        }
    }

    /**
     * Saves the ClassDescriptor to the xml node.
     * @param element XML node.
     * @throws com.belmemex.repository.RepositoryException If the ClassDescriptor is incorrect.
     */
    protected void save(Element element) throws RepositoryException {
        Element newElement;

        super.save(element);
        if (icon8!=null) {
            element.setAttribute("icon8", icon8.getName()); //$NON-NLS-1$
        }
        if (icon16!=null) {
            element.setAttribute("icon16", icon16.getName()); //$NON-NLS-1$
        }
        if (icon32!=null) {
            element.setAttribute("icon32", icon32.getName()); //$NON-NLS-1$
        }

        // issystem is always written, while parent-name and icons are written only when set, so
        // load must treat those as optional.
        element.setAttribute("issystem", (isSystem?"true":"false")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$

        if (parentName != null) {
            element.setAttribute("parent-name", parentName); //$NON-NLS-1$
        }

        // TreeMap iteration writes attributes and forms sorted by name, so the saved XML order
        // does not depend on insertion order.
        Iterator i = attributes.keySet().iterator();
        while (i.hasNext()) {
            AttributeDescriptor desc = (AttributeDescriptor)attributes.get(i.next());
            newElement = element.getOwnerDocument().createElement("attribute"); //$NON-NLS-1$
            element.appendChild(newElement);
            desc.save(newElement);
        }

        // A blank methods buffer produces no methods element; on reload the missing element leaves
        // the buffer as it was.
        if (methods!=null && methods.toString().trim().length()>0) {
            newElement = element.getOwnerDocument().createElement("methods"); //$NON-NLS-1$

            element.appendChild(newElement);
            newElement.appendChild(element.getOwnerDocument().createCDATASection(methods.toString()));
        }
        
        i = forms.keySet().iterator();
        while (i.hasNext()) {
            FormDescriptor desc = (FormDescriptor)forms.get(i.next());
            newElement = element.getOwnerDocument().createElement("form"); //$NON-NLS-1$
            element.appendChild(newElement);
            desc.save(newElement);
        }
    }

    /**
     * Adds the class attribute with "NewAttribute" name.
     * @return AttributeDescriptor object.
     * @throws com.belmemex.repository.RepositoryException If the AttributeDescriptor is incorrect.
     */
    public AttributeDescriptor addAttribute() throws RepositoryException {
        int index = 1;
        // Picks the first free numbered name starting at 1: with NewAttribute1 and NewAttribute2
        // present this yields NewAttribute3. Only this class's own attributes are checked, not
        // inherited ones.
        while (containsAttributeDescriptor(new String(new StringBuffer("NewAttribute").append(index).toString()))) { //$NON-NLS-1$
            index++;
        }
        // New default attributes are strings of length 255.
        return addAttribute(new String(new StringBuffer("NewAttribute").append(index).toString()), TypeDescriptor.STRING, 255); //$NON-NLS-1$
    }

    /**
     * Adds the class attribute with Enumeration type.
     * @param name The attribute name.
     * @param enumDescriptor EnumDescriptor object.
     * @return AttributeDescriptor object.
     * @throws com.belmemex.repository.RepositoryException If the AttributeDescriptor is incorrect.
     */
    public AttributeDescriptor addAttribute(String name, EnumDescriptor enumDescriptor) throws RepositoryException {
        AttributeDescriptor attribute = new AttributeDescriptor(this);
        attribute.setName(name);
        attribute.setCaption(name);
        attribute.setEnum(enumDescriptor);
        // Keyed by the name the attribute accepted in setName; an attribute already stored under
        // that name is replaced in the map.
        attributes.put(attribute.getName(), attribute);
        markModified(this);
        return attribute;
    }

    /**
     * Adds the class attribute with specified type.
     * @param name The attribute name.
     * @param type The attribute type.
     * @return AttributeDescriptor object.
     * @throws com.belmemex.repository.RepositoryException If the AttributeDescriptor is incorrect.
     */
    public AttributeDescriptor addAttribute(String name, TypeDescriptor type) throws RepositoryException {
        AttributeDescriptor attribute = new AttributeDescriptor(this);
        attribute.setName(name);
        attribute.setCaption(name);
        attribute.setType(type);
        attributes.put(attribute.getName(), attribute);
        markModified(this);
        return attribute;
    }

    /**
     * Adds the class attribute with specified type.
     * @param name The attribute name.
     * @param type The attribute type.
     * @param length The length of attribute type. 
     * @return AttributeDescriptor object.
     * @throws com.belmemex.repository.RepositoryException If the AttributeDescriptor is incorrect.
     */
    public AttributeDescriptor addAttribute(String name, TypeDescriptor type, int length) throws RepositoryException {
        AttributeDescriptor attribute = new AttributeDescriptor(this);
        attribute.setName(name);
        attribute.setCaption(name);
        attribute.setType(type, length);
        attributes.put(attribute.getName(), attribute);
        markModified(this);
        return attribute;
    }

    /**
     * Adds the class form with "NewForm" name.
     * @return FormDescriptor object.
     * @throws com.belmemex.repository.RepositoryException If the form name is incorrect.
     */
    public FormDescriptor addForm() throws RepositoryException {
        int index = 1;
        // Same numbering scheme as addAttribute: the first unused NewFormN from 1 upward.
        while (containsFormDescriptor(new String(new StringBuffer("NewForm").append(index).toString()))) { //$NON-NLS-1$
            index++;
        }
        return addForm(new String(new StringBuffer("NewForm").append(index).toString()));
    }

    /**
     * Adds the class form with specified name.
     * @param name The form name.
     * @return FormDescriptor object.
     * @throws com.belmemex.repository.RepositoryException If the form name is incorrect.
     */
    public FormDescriptor addForm(String name) throws RepositoryException {
        FormDescriptor formDescriptor = new FormDescriptor(this);
        formDescriptor.setName(name);
        formDescriptor.setCaption(name);
        formDescriptor.setType(FormDescriptor.DESIGNED);
        forms.put(formDescriptor.getName(), formDescriptor);
        markModified(this);
        return formDescriptor;
    }

    /**
     * Deletes the attribute from the class.
     * @param attributeDescriptor AttributeDescriptor object will be delete.
     */
    public void deleteAttribute(AttributeDescriptor attributeDescriptor) {
        // Removal is by name; a name not present in this class's own map is ignored and nothing is
        // disposed or marked modified.
        if (containsAttributeDescriptor(attributeDescriptor.getName())) {
            attributes.remove(attributeDescriptor.getName());
            attributeDescriptor.dispose();
            markModified(this);
        }
    }

    /**
     * Deletes the form from the class.
     * @param formDescriptor FormDescriptor object will be delete.
     */
    public void deleteForm(FormDescriptor formDescriptor) {
        if (containsFormDescriptor(formDescriptor.getName())) {
            forms.remove(formDescriptor.getName());

            // Registers the form's two generated files under the repository path: with path
            // "/repo", class "Customer" and form "Edit" these are
            // "/repo/model/forms/Customer/Edit.xml" and the matching ".java".
            getRepositoryDescriptor().addTemporaryFile(new StringBuffer(String.valueOf(getRepositoryDescriptor().getPath()))
            .append("/").append("model").append("/")
            .append("forms").append("/")
            .append(getName()).append("/").append(formDescriptor.getName())
            .append(".xml").toString());

            getRepositoryDescriptor().addTemporaryFile(new StringBuffer(String.valueOf(getRepositoryDescriptor().getPath()))
            .append("/").append("model").append("/")
            .append("forms").append("/")
            .append(getName()).append("/").append(formDescriptor.getName())
            .append(".java").toString());
            
            formDescriptor.dispose();
            markModified(this);
        }
    }

    /**
     * Replaces the atribute name in the map.
     * <p>
     *   Used when the attribute is successfully renamed but the name was not replaced in the map.
     * </p>
     * @param name Attribute name to replace.
     * @throws com.belmemex.repository.RepositoryException If there is the smne name in the map.
     */
    public void refreshAttributeName(String name) throws RepositoryException {
        // name is the key the attribute had before its rename; the descriptor is re-stored under
        // whatever getName returns now. A name not in the map is ignored.
        if (containsAttributeDescriptor(name)) {
            AttributeDescriptor attributeDescriptor = getAttributeDescriptor(name);
            attributes.remove(name);
            attributes.put(attributeDescriptor.getName(), attributeDescriptor);
        }
    }

    /**
     * Replaces the form name in the map.
     * <p>
     *   Used when the form is successfully rename but was not replaces the name in the map.
     * </p>
     * @param name Form name to replace.
     * @throws com.belmemex.repository.RepositoryException If there is the same form in the map.
     */
    public void refreshFormName(String name) throws RepositoryException {
        // Same re-keying as refreshAttributeName, for forms.
        if (containsFormDescriptor(name)) {
            FormDescriptor formDescriptor = getFormDescriptor(name);
            forms.remove(name);
            forms.put(formDescriptor.getName(), formDescriptor);
        }
    }

    /**
     * Disposes the class.
     */
    protected void dispose() {
        // Children are disposed before super.dispose.
        AttributeDescriptor[] attributes = getAttributes();
        for (int i = 0; i<attributes.length; i++) {
            attributes[i].dispose();
        };
        FormDescriptor[] forms = getForms();
        for (int i = 0; i<forms.length; i++) {
            forms[i].dispose();
        };
        super.dispose();
    }

    /**
     * Gets the Class object associated with the VO class of the class object.
     * @return Class object.
     */
    public Class getJavaVoClass() {
        try {
            // The value-object class is looked up as the full name plus "VO", for example
            // "pkg.Customer" gives "pkg.CustomerVO". A missing class is rethrown unchecked.
            return repositoryDescriptor.getClassLoader().loadClass(new StringBuffer(String.valueOf(getFullName())).append("VO").toString()); //$NON-NLS-1$
        } catch (ClassNotFoundException e) {
            throw new RepositoryRuntimeException(e.getMessage(), e);
        }
    }

    /**
     * Gets the Class object associated with the class descripted. 
     * @return Class object.
     */
    public Class getJavaClass() {
        try {
            // Loaded through the repository's class loader; ClassNotFoundException is rethrown as
            // RepositoryRuntimeException.
            return repositoryDescriptor.getClassLoader().loadClass(getFullName());
        } catch (ClassNotFoundException e) {
            throw new RepositoryRuntimeException(e.getMessage(), e);
        }
    }

    public String getParentName() {
        return parentName;
    }
}
