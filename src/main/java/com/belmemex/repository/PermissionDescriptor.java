/*
 * Models one named permission of a repository and owns its permission items in a map keyed by item
 * name. Names must pass JavaLexicalStructure.checkValid and be unused by other permissions in the
 * repository. A rename first moves each item's string-resource keys, then asks the repository to
 * rekey this permission. Items enter the map through load or addPermissionItem and leave through
 * deletePermissionItem, and save writes them back as permission-item elements. Setters, add and
 * delete call markModified on this descriptor.
 */
package com.belmemex.repository;

import com.belmemex.repository.util.JavaLexicalStructure;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class PermissionDescriptor extends FullNamedDescriptor {

    private RepositoryDescriptor repositoryDescriptor;
    /**
     * Item descriptors keyed by their current name; a key goes stale when an item is renamed,
     * until refreshPermissionItemName moves it.
     */
    private Map items;

    public PermissionDescriptor(RepositoryDescriptor repository) {
        super();
        repositoryDescriptor = repository;
        items = new HashMap();
    }

    /**
     * Returns the live map, not a copy, so callers that change it change this permission's items
     * directly.
     */
    public Map getPermissionItemsMap() {
        return items;
    }

    /**
     * Copies the values into a typed array in the map's iteration order, which HashMap leaves
     * unspecified; an empty map gives an empty array.
     */
    public PermissionItemDescriptor[] getPermissionItems() {
        Object[] array = items.values().toArray();
        PermissionItemDescriptor[] permissionItemDescriptors = new PermissionItemDescriptor[array.length];
        for (int i = 0; i < array.length; i++) {
            permissionItemDescriptors[i] = (PermissionItemDescriptor) array[i];
        }
        return permissionItemDescriptors;
    }

    public RepositoryDescriptor getRepositoryDescriptor() {
        return repositoryDescriptor;
    }

    public PermissionItemDescriptor getPermissionItemDescriptor(String name) {
        return (PermissionItemDescriptor) items.get(name);
    }

    public String getTagName() {
        return "permission";
    }

    protected String getStringResourceTagName() {
        return "permission";
    }

    /**
     * Validates a proposed name without changing anything: the current name passes at once,
     * otherwise it must pass JavaLexicalStructure.checkValid and not be used by another permission
     * of the repository.
     */
    public void checkName(String name) throws RepositoryException {
        if (getName() != null && getName().equals(name)) {
            return;
        }
        JavaLexicalStructure.checkValid(name);
        if (getRepositoryDescriptor().containsPermissionDescriptor(name)) {
            throw RepositoryException.generate("PERMISSION_EXIST", new String[]{name, getRepositoryDescriptor().getName()});
        }
    }

    public boolean containsPermissionItemDescriptor(String name) {
        return items.containsKey(name);
    }

    public void setCaption(String caption) throws RepositoryException {
        super.setCaption(caption);
        markModified(this);
    }

    public void setCaption(String caption, LanguageDescriptor languageDescriptor) throws RepositoryException {
        super.setCaption(caption, languageDescriptor);
        markModified(this);
    }

    public void setName(String name) throws RepositoryException {
        if (getName() != null && getName().equals(name)) {
            return;
        }
        JavaLexicalStructure.checkValid(name);
        if (!getRepositoryDescriptor().containsPermissionDescriptor(name)) {
            String oldName = getName();

            // A null or empty old name means a first naming, so there are no item keys built on an
            // old name to move.
            if (oldName == null || oldName.equals("")) {
                // this is first setting of permission name, not renaming
            } else {
                // Item keys embed the permission name, so they are renamed before super.setName
                // changes it; e.g. permission read renamed to write moves item file's key from
                // S_PERMISSION-ITEM_READ_FILE to S_PERMISSION-ITEM_WRITE_FILE.
                Object[] values = items.values().toArray();
                for (int i = 0; i < values.length; i++) {
                    ((PermissionItemDescriptor) values[i]).changePermissionName(oldName, name);
                }
            }
            super.setName(name);
            // Called only after super.setName and given the old name, so the repository can locate
            // the entry by it while this descriptor already reports the new one; an empty old name
            // still reaches this call.
            if (oldName != null) {
                getRepositoryDescriptor().refreshPermissionName(oldName);
            }
            markModified(this);
            return;
        }
        // Reached only when another permission in the repository already has the name.
        throw RepositoryException.generate("PERMISSION_EXIST", new String[]{name, getRepositoryDescriptor().getName()});
    }

    protected void load(Element element) throws RepositoryException {
        super.load(element);

        // getElementsByTagName matches permission-item elements at any depth below this element;
        // items with the same name overwrite one another in the map, so the last one read wins.
        NodeList list = element.getElementsByTagName("permission-item");
        for (int i = 0; i < list.getLength(); i++) {
            PermissionItemDescriptor item = new PermissionItemDescriptor(this);
            Element e = (Element) list.item(i);
            item.load(e);
            items.put(item.getName(), item);
        }

    }

    protected void save(Element element) throws RepositoryException {
        super.save(element);

        // Writes one permission-item child per map entry, in the map's unspecified order,
        // appending each child before the item fills it.
        Iterator iterator = items.keySet().iterator();
        while (iterator.hasNext()) {
            PermissionItemDescriptor permissionOperationDescriptor = (PermissionItemDescriptor) items.get(iterator.next());
            Element e = element.getOwnerDocument().createElement("permission-item");
            element.appendChild(e);
            permissionOperationDescriptor.save(e);
        }
    }

    public PermissionItemDescriptor addPermissionItem() throws RepositoryException {
        // Picks the lowest free default name counting up from 1; with NewPermissionItem1 and
        // NewPermissionItem2 taken, the new item is NewPermissionItem3.
        int defaultN = 1;
        while (containsPermissionItemDescriptor(new String("NewPermissionItem" + defaultN))) {
            defaultN++;
        }
        return addPermissionItem(new String("NewPermissionItem" + defaultN));
    }

    public PermissionItemDescriptor addPermissionItem(String name) throws RepositoryException {
        PermissionItemDescriptor permissionOperationDescriptor = new PermissionItemDescriptor(this);
        // setName checks validity and uniqueness among this permission's items and throws before
        // the put, so a rejected name adds nothing; the caption then starts equal to the name.
        permissionOperationDescriptor.setName(name);
        permissionOperationDescriptor.setCaption(name);
        items.put(permissionOperationDescriptor.getName(), permissionOperationDescriptor);
        markModified(this);
        return permissionOperationDescriptor;
    }

    public void deletePermissionItem(PermissionItemDescriptor permissionOperationDescriptor) {
        // An item that is not in the map under its current name is left alone and not disposed.
        if (containsPermissionItemDescriptor(permissionOperationDescriptor.getName())) {
            items.remove(permissionOperationDescriptor.getName());
            permissionOperationDescriptor.dispose();
            markModified(this);
        }
    }

    /**
     * Moves an item from its old key to the name it now reports; PermissionItemDescriptor.setName
     * calls this after changing the name, and an unknown old name does nothing.
     */
    public void refreshPermissionItemName(String name) throws RepositoryException {
        if (containsPermissionItemDescriptor(name)) {
            PermissionItemDescriptor permissionOperationDescriptor = getPermissionItemDescriptor(name);
            items.remove(name);
            items.put(permissionOperationDescriptor.getName(), permissionOperationDescriptor);
        }
    }


    protected void dispose() {
        // Disposes every item before this descriptor itself.
        PermissionItemDescriptor[] permissionItemDescriptors = getPermissionItems();
        for (int i = 0; i < permissionItemDescriptors.length; i++) {
            permissionItemDescriptors[i].dispose();
        }
        super.dispose();
    }
}
