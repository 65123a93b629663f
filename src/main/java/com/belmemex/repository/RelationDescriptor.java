/*
 * Models a relation of a repository between two roles, roleA and roleB, with a direction code from
 * RelationDirection. The name is checked for validity and uniqueness among the repository's
 * relations. Renaming moves both roles' caption keys in each language before the name changes,
 * then asks the repository to rekey the relation. load always creates both roles, reading role-a
 * and role-b elements when present, while save and dispose expect both roles to be set.
 */
package com.belmemex.repository;

import com.belmemex.repository.util.JavaLexicalStructure;
import com.belmemex.repository.util.StringResource;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class RelationDescriptor extends UniqueDescriptor {

    private RepositoryDescriptor repositoryDescriptor;
    /**
     * Starts as UNI_DIRECTIONAL; setDirection stores any int unchecked, and
     * RelationDirection.getCaption gives an empty string for values other than its two constants.
     */
    protected int direction = RelationDirection.UNI_DIRECTIONAL;
    private RoleDescriptor roleA;
    private RoleDescriptor roleB;

    public RelationDescriptor(RepositoryDescriptor repository) {
        super();
        repositoryDescriptor = repository;
    }

    public RepositoryDescriptor getRepositoryDescriptor() {
        return repositoryDescriptor;
    }

    public int getDirection() {
        return direction;
    }

    public RoleDescriptor getRoleA() {
        return roleA;
    }

    public RoleDescriptor getRoleB() {
        return roleB;
    }

    public String getTagName() {
        return "relation";
    }

    protected String getStringResourceTagName() {
        return "relation";
    }

    /**
     * Delegates to the repository's createFullName with this relation's short name.
     */
    public String getFullName() {
        return getRepositoryDescriptor().createFullName(getName());
    }

    public void checkName(String name) throws RepositoryException {
        if (getName() != null && getName().equals(name)) {
            return;
        }
        JavaLexicalStructure.checkValid(name);
        if (getRepositoryDescriptor().containsRelationDescriptor(name)) {
            throw RepositoryException.generate("RELATION_EXIST", new String[]{name, getRepositoryDescriptor().getName()});
        }
    }

    /**
     * The result says whether the role other than the given
     * one has this name. If only one role is named, that role is compared whatever the argument.
     * If neither role is named, the result is false.
     */
    public boolean containsRoleDescriptor( RoleDescriptor role, String name) {
        boolean result = false;

        if ((this.roleA == null) || (this.roleA.getName() == null)) {
            if ((this.roleB != null) && (this.roleB.getName() != null)) {
                result = this.roleB.getName().equals( name);
            }
        } else {
            if ((this.roleB == null) || (this.roleB.getName() == null)) {
                if ((this.roleA != null) && (this.roleA.getName() != null)) {
                    result = this.roleA.getName().equals( name);
                }
            } else {
                // Any role that roleA does not equal, including null, makes roleA's name the one
                // compared.
                if (this.roleA.equals( role)) {
                    result = this.roleB.getName().equals( name);
                } else {
                    result = this.roleA.getName().equals( name);
                }
            }
        }
        
        return result;
    }

    public void setDirection(int direction) {
        this.direction = direction;
        markModified(this);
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
        if (!getRepositoryDescriptor().containsRelationDescriptor(name)) {
            String oldName = getName();
            // The roles' caption keys hold the relation name, so they move with it.
            LanguageDescriptor[] languages = getRepositoryDescriptor().getLanguages();
            // The oldName test skips the loop on a first naming; otherwise, when any language
            // exists, both roles must be set and named or toUpperCase throws. E.g. relation owns
            // renamed holds with roleA owner moves S_ROLE_OWNS_OWNER to S_ROLE_HOLDS_OWNER.
            for (int i = 0; oldName != null && i < languages.length; i++) {
                StringResource stringResource = getRepositoryDescriptor().getStringResource(languages[i]);
                stringResource.renameStringKey("S_ROLE_" + oldName.toUpperCase() + "_" + roleA.getName().toUpperCase(), "S_ROLE_" + name.toUpperCase() + "_" + roleA.getName().toUpperCase());
                stringResource.renameStringKey("S_ROLE_" + oldName.toUpperCase() + "_" + roleB.getName().toUpperCase(), "S_ROLE_" + name.toUpperCase() + "_" + roleB.getName().toUpperCase());
            }
            super.setName(name);
            // Runs after super.setName, given the old name, so the repository can locate the entry
            // by it while this relation already reports the new one.
            if (oldName != null) {
                getRepositoryDescriptor().refreshRelationName(oldName);
            }

            markModified(this);
            return;
        }
        throw RepositoryException.generate("RELATION_EXIST", new String[]{name, getRepositoryDescriptor().getName()});
    }

    public void setRoleA(RoleDescriptor roleDescriptor) {
        this.roleA = roleDescriptor;
    }

    public void setRoleB(RoleDescriptor roleDescriptor) {
        this.roleB = roleDescriptor;
    }

    protected void load(Element element) throws RepositoryException {
        super.load(element);

        if (element.hasAttribute("direction")) {
            // A non-numeric attribute makes Integer.parseInt throw NumberFormatException; an
            // absent attribute keeps the current direction.
            setDirection(Integer.parseInt(element.getAttribute("direction")));
        }

        // Only the first role-a element found at any depth is read; without one a blank role is
        // still created, so roleA is never null after load.
        NodeList list = element.getElementsByTagName("role-a");
        if (list.getLength() > 0) {
            roleA = new RoleDescriptor(this);
            roleA.load((Element) list.item(0));
        } else {
            roleA = new RoleDescriptor(this);
        }

        list = element.getElementsByTagName("role-b");
        if (list.getLength() > 0) {
            roleB = new RoleDescriptor(this);
            roleB.load((Element) list.item(0));
        } else {
            roleB = new RoleDescriptor(this);
        }

    }

    protected void save(Element element) throws RepositoryException {
        super.save(element);

        // The direction is always written, even when it equals the default.
        element.setAttribute("direction", Integer.toString(getDirection()));

        Element children = element.getOwnerDocument().createElement("role-a");
        element.appendChild(children);
        roleA.save(children);
        children = element.getOwnerDocument().createElement("role-b");
        element.appendChild(children);
        roleB.save(children);
    }

    protected void dispose() {
        // Throws NullPointerException if either role was never set or loaded.
        roleA.dispose();
        roleB.dispose();
        super.dispose();
    }
}
