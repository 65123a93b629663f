package com.belmemex.forms;

import com.belmemex.forms.util.LoadNodeUtil;
import com.belmemex.objectmanager.IConnection;
import com.belmemex.objectmanager.IObject;
import com.belmemex.repository.runtime.IClassDescriptor;
import com.belmemex.repository.runtime.ILanguageDescriptor;

/* Iceberg Elements */
/**
 * This class is holder of all basic form component properties 
 * 
 */
public abstract class UIComponent {
	/** component location */
	protected int left;
	/** component location */
	protected int top;
	/** component width */
	protected int width=75;
	/** component height */
	protected int height=21;
	/** should component draw border */
	protected boolean border=true;
	/** component name */
	protected String name;
	/** is component enabled */
	protected boolean enabled=true;
	/** A list containing permission names */
	protected java.util.List permissonList;
	/** parent component */
	protected UIContainer parent;
	/** tab order position of the component */
	protected int tabOrder;
	
    /**
     * Starts true, so a component stays permitted until applyPermission finds a form with a
     * connection and the permission manager says otherwise.
     */
    private boolean permited = true;	
	
	/** A list containing actually changeListener */
	protected java.util.List   componentCahngeListenersList = new java.util.ArrayList ();
	
	/** apply permissions to this component */
	protected void applyPermission() {
        // Without a form or a connection the previous permission result is kept unchanged.
        if (this.getForm()!=null) {
    		IConnection connection = getForm().getConnection();
    		java.util.List permissions = getPermissonList();
    		if (connection!=null) {
    			permited = connection.getPermissionManager().isAllPermitted(permissions);	            			
    		}
		}
	}
	
	
    /** Add componentCahngeListener for the component */
    public void addComponentCahngeListener(IUIComponentChangeListener listener) {
    	componentCahngeListenersList.add(listener) ;
    }
    /** Remove componentCahngeListener for the component  */
    public void removeComponentCahngeListener (IUIComponentChangeListener listener) {
    	componentCahngeListenersList.remove (listener);
    }	
	
	/** get component properties */
    protected void getAttributes(org.w3c.dom.Node element) {
    	// Each setter below notifies the change listeners, so loading fires one event per
    	// attribute; tabOrder is assigned directly and fires none.
    	org.w3c.dom.NamedNodeMap attributes = element.getAttributes();
    	setName(LoadNodeUtil.getStrFromNode (attributes.getNamedItem("name")));
    	setTop(LoadNodeUtil.getIntFromNode (attributes.getNamedItem("top")));
    	setLeft(LoadNodeUtil.getIntFromNode (attributes.getNamedItem("left")));
    	setHeight(LoadNodeUtil.getIntFromNode (attributes.getNamedItem("height")));
    	setWidth(LoadNodeUtil.getIntFromNode (attributes.getNamedItem("width")));
    	setBorder(LoadNodeUtil.getBoolFromNode (attributes.getNamedItem("border")));
    	// Enabled is read with true as the fallback, unlike border.
    	setEnabled(LoadNodeUtil.getBoolFromNode (attributes.getNamedItem("enabled"),true));
    	setPermissonList (LoadNodeUtil.getListFromNode (attributes.getNamedItem("permissions"),";"));
    	tabOrder = LoadNodeUtil.getIntFromNode (attributes.getNamedItem("taborder"));
    }	
	
	/** Is border was draw */
	public boolean getBorder() {
		return border;
	}
	/** returns component specific class descriptor */
	protected IClassDescriptor getClassDescriptor() {
		return getForm().getFormDescriptor().getClassDescriptor();
	}
	/** get parent UIForm element */
	public UIForm getForm() {
		// Walks up the parent chain; returns null when no UIForm ancestor exists, so callers that
		// dereference the result need an attached component.
		UIComponent comp = this;
		while ((!(comp instanceof UIForm)) && (comp!=null)) {
			comp = comp.getParent();
		}
		return (UIForm)comp;
	}
	/** returns component height */
	public int getHeight() {
		return height;
	}
	/** get iceberg object */
	public IObject getIcebergObject(){
		// Requires the component to sit under a UIForm with a data controller.
		return getForm().getFormDataController().getCurrentObject();
	}
	/** returns component specific language descriptor */
	protected ILanguageDescriptor getLanguageDescriptor() {
		return getForm().getLanguageDescriptor();
	}
	/** returns component left position */
	public int getLeft() {
		return left;
	}
	/** returns component name */
	public String getName() {
		return name;
	}
	/** returns parent container */
	public UIContainer getParent() {
		return parent;
	}
	/** returns list of permissions for the component */
	public java.util.List getPermissonList() {
		return permissonList;
	}
	/** returns component tabstop position */
	public int getTabOrder() {
		return tabOrder;
	}
	/** returns top position */
	public int getTop() {
		return top;
	}
	/** returns component widht */
	public int getWidth() {
		return width;
	}
	/** initialize component */
	abstract protected void initialize() ;
	/** returns true if component is enabled */
	public boolean isEnabled() {
		return enabled;
	}
	/** returnes true if component permited */
	public boolean isPermited() {
		// A component named "cancel" (any case) stays usable on read-only forms and when disabled;
		// everything else also needs enabled and a writable form. A name must be set, and unless
		// it is "cancel", a form is needed too.
		if (permited) {
			boolean res = this.getName().equalsIgnoreCase("cancel");
			res = res || (enabled && (!getForm().isReadOnly()));
			return res;
		}
		return false;
	}
	/** set border of a component */
	public void setBorder(boolean border) {
		this.border = border;
		// call componentCahngeListenersList
		for (int i=0; i<componentCahngeListenersList.size (); i++) {
			IUIComponentChangeListener listener = (IUIComponentChangeListener)componentCahngeListenersList.get (i) ;
			if (listener != null) {
				listener.changeBorder (border);
			}
		}
	}
	/** set component enable state */
	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
		// call componentCahngeListenersList
		for (int i=0; i<componentCahngeListenersList.size (); i++) {
			IUIComponentChangeListener listener = (IUIComponentChangeListener)componentCahngeListenersList.get (i) ;
			if (listener != null) {
				listener.changeEnabled (enabled);
			}
		}		
	}
	/** set component height */
	public void setHeight(int height) {
		this.height = height;
		// call componentCahngeListenersList
		for (int i=0; i<componentCahngeListenersList.size (); i++) {
			IUIComponentChangeListener listener = (IUIComponentChangeListener)componentCahngeListenersList.get (i) ;
			if (listener != null) {
				// Listeners always receive both dimensions, with the other one taken from its
				// current value.
				listener.changeSize (width, height);
			}
		}			
	}
	/** set component position */
	public void setLeft(int left) {
		this.left = left;
		// call componentCahngeListenersList
		for (int i=0; i<componentCahngeListenersList.size (); i++) {
			IUIComponentChangeListener listener = (IUIComponentChangeListener)componentCahngeListenersList.get (i) ;
			if (listener != null) {
				// Both coordinates are passed; top is its current value, so setting left then top
				// fires two location events.
				listener.changeLocation (left, top);
			}
		}			
			
		}
	/** set component name */
	public void setName(String name) {
		this.name = name;
		
	}
	/** set parent UIContainer */
	public void setParent(UIContainer container) {
		parent = container;
		
	}
	/** set permissions list */
	public void setPermissonList(java.util.List list) {
		permissonList = list;
		
	}
	/** set top position of component */
	public void setTop(int top) {
		this.top = top;
		// call componentCahngeListenersList
		for (int i=0; i<componentCahngeListenersList.size (); i++) {
			IUIComponentChangeListener listener = (IUIComponentChangeListener)componentCahngeListenersList.get (i) ;
			if (listener != null) {
				listener.changeLocation (left, top);
			}
		}			
		
	}
	/** set component width */
	public void setWidth(int width) {
		this.width = width;
		// call componentCahngeListenersList
		for (int i=0; i<componentCahngeListenersList.size (); i++) {
			IUIComponentChangeListener listener = (IUIComponentChangeListener)componentCahngeListenersList.get (i) ;
			if (listener != null) {
				listener.changeSize (width, height);
			}
		}			
		
	}
	/** returns debug info */
	public String  toString (){
		String result = new StringBuffer ("[Name:").append (getName ()).append (",top:").append (String.valueOf (getTop ()))
											.append (",left:").append (String.valueOf (getLeft ())).append (",width:")
											.append (String.valueOf (getWidth ())).append (",height:")
											.append (String.valueOf (getHeight ())).toString ();
		
		return result;
	}
	 /**
	  * Only notifies this component's own listeners; containers override this to reach their
	  * children.
	  */
	 public void updateValue () {    	 
	    	for (int i=0; i<componentCahngeListenersList.size (); i++) {
				IUIComponentChangeListener listener = (IUIComponentChangeListener)componentCahngeListenersList.get (i) ;
				if (listener != null) {
					listener.updateValue ();
				}
			}		    	
	    }		
		
}
