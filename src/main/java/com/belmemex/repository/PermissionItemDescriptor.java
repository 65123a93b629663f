/*
 * Models one item of a permission, whose name must be unique among that permission's items and
 * whose string-resource tag combines the item tag with the permission's upper-cased name. Renaming
 * an item updates its own name first, then has the parent permission rekey it in its map. Renaming
 * the parent instead calls changePermissionName to move this item's caption keys in every
 * repository language.
 */
package com.belmemex.repository;

import com.belmemex.repository.util.JavaLexicalStructure;
import com.belmemex.repository.util.StringResource;

public class PermissionItemDescriptor extends FullNamedDescriptor {

    private PermissionDescriptor permissionDescriptor;

    public PermissionItemDescriptor(PermissionDescriptor permissionDescriptor) {
        super();
        this.permissionDescriptor = permissionDescriptor;
    }

    public PermissionDescriptor getPermissionDescriptor() {
        return permissionDescriptor;
    }

    public RepositoryDescriptor getRepositoryDescriptor() {
        return getPermissionDescriptor().getRepositoryDescriptor();
    }

    public String getTagName() {
        return "permission-item";
    }

    protected String getStringResourceTagName() {
        // E.g. an item of permission read yields permission-item_READ; a null permission name
        // makes toUpperCase throw NullPointerException.
        return new StringBuffer("permission-item").append("_").append(getPermissionDescriptor().getName().toUpperCase()).toString();
    }

    protected void changePermissionName(String oldName, String newName) {
        LanguageDescriptor[] languageDescriptors = getRepositoryDescriptor().getLanguages();

        for (int i = 0; i < languageDescriptors.length; i++) {
            StringResource stringResource = getRepositoryDescriptor().getStringResource(languageDescriptors[i]);
            // Builds S_ + PERMISSION-ITEM + _ + permission name + _ + item name, all upper case,
            // for the old and the new permission name, and renames the first key to the second in
            // each language's string resource.
            stringResource.renameStringKey(new StringBuffer("S_").append(getTagName().toUpperCase()).append("_").append(oldName.toUpperCase()).append("_").append(getName().toUpperCase()).toString(), new StringBuffer("S_").append(getTagName().toUpperCase()).append("_").append(newName.toUpperCase()).append("_").append(getName().toUpperCase()).toString());
        }
        markModified(this);
    }

    public void checkName(String name) throws RepositoryException {
        if (getName() != null && getName().equals(name)) {
            return;
        }
        JavaLexicalStructure.checkValid(name);
        if (getPermissionDescriptor().containsPermissionItemDescriptor(name)) {
            throw RepositoryException.generate("PERMISSIONOPERATION_EXIST", new String[]{name, getPermissionDescriptor().getName()});
        }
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
        if (!getPermissionDescriptor().containsPermissionItemDescriptor(name)) {
            String oldName = getName();
            // The name changes before refreshPermissionItemName runs, because that method re-puts
            // the item under whatever getName now returns.
            super.setName(name);
            if (oldName != null) {
                getPermissionDescriptor().refreshPermissionItemName(oldName);
            }
            markModified(this);
            return;
        }
        // Reached only when a sibling item of the same permission already holds the name.
        throw RepositoryException.generate("PERMISSIONOPERATION_EXIST", new String[]{name, getPermissionDescriptor().getName()});
    }

}
