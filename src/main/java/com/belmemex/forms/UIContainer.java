/*
 * Holds child components in a set, builds them from the child elements of a DOM element, and
 * passes permission checks and value updates down the tree. createControls maps each tag name to a
 * component class and adds each result with addChild. applyPermission, updateValue, getControlsMap
 * and showTree all walk the same items set and descend into any child that is itself a container.
 * Because items is a HashSet, adding the same component twice keeps one entry, and children come
 * back in no fixed order.
 */
package com.belmemex.forms;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.w3c.dom.Element;

/**
 * Container is class container for other controls
 * 
 */
public abstract class UIContainer extends UIComponent{
	/**  
	 *  set containing components */
    protected java.util.Set items = new java.util.HashSet () ;
    
	/** add child component(container) */
	public void addChild(UIComponent component) {
		// Adding a component that is already in the set leaves the set unchanged.
		items.add(component);
		
	}
	
	/** apply permissions to this component */
	protected void applyPermission() {
		// The container's own flag is set first. The loop below then reaches every child, and each
		// child container repeats this for its own children, so one call covers the whole subtree.
		super.applyPermission();
        if (this.getForm()!=null) {
        	for (Iterator iter = items.iterator();iter.hasNext();) {
        		UIComponent child = (UIComponent)iter.next();
        		child.applyPermission();
        	}
		}
	}	
	
	/** returns number of child components */
	 public int getChildCount() {
		return items.size();
	}
	/** return children iterator */
	 public Iterator getChildrenIterator() {
		 Iterator it = items.iterator ();
			return it;
	}
	 /** get children colection */
	 public Collection getChildrenCollection() {
		// Returns the set itself, so adding or removing through it changes this container's
		// children directly.
		return items;
		 
	}
	 
	 
	/** Returns Map contains all  componets controls,
	 	that will let to find control whithout parsing 
	 	 */
	protected Map getControlsMap(){
		// Names are the keys, so a later control with the same name replaces an earlier one. A
		// nested container's entries are added after the container itself and can overwrite it.
		// Which duplicate wins depends on HashSet iteration order.
		Map map = new HashMap();
		Iterator it = getChildrenIterator();
		while (it.hasNext()){
			Object object = it.next();
			if (object instanceof UIComponent){
				UIComponent component =(UIComponent)object; 
				map.put(component.getName(),component);
				if (object instanceof UIContainer){
					map.putAll(((UIContainer)object).getControlsMap());
				}
			}
		}
		return map;
	}
	
    /** create controls depending on element contents */
	 protected void createControls(Element element) {
        // clear items list
		items.clear ();
        // create containing classfier atributes
        org.w3c.dom.NodeList subElements = element.getChildNodes();
        // work with subelemnts
        for (int i = 0; i < subElements.getLength(); i++) {
			 org.w3c.dom.Node currentNode = subElements.item (i);
			 // Only element nodes become controls, so text and comment nodes between tags are
			 // skipped.
			 if (currentNode instanceof org.w3c.dom.Element) {
				Element currentElement = (Element)currentNode;
				String name = currentElement.getNodeName ();
		        if (name != null) {
		        	UIComponent component = null;
		        	// Tag names match ignoring case, so "Edit" and "EDIT" both give a UIEdit. A
		        	// tag not listed here leaves component null, and the check below drops it.
		        	if (name.equalsIgnoreCase("panel")) {
		        		 component = new UIPanel (currentElement, this);
		        	}
		        	if (name.equalsIgnoreCase("label")) {
		        		 component = new UILabel(currentElement, this);
		        	}
		        	if (name.equalsIgnoreCase("edit")) {
		        		 component = new UIEdit(currentElement, this);
		        	}
		        	if (name.equalsIgnoreCase("check")) {
		        		 component = new UICheck(currentElement, this);
		        	}
		        	if (name.equalsIgnoreCase("combo")) {
		        		 component = new UICombo(currentElement, this);
		        	}
		        	if (name.equalsIgnoreCase("command")) {
		        		 component = new UICommand(currentElement, this);
		        	}
		        	if (name.equalsIgnoreCase("longBinaryArea")) {
		        		 component = new UILongBinaryArea(currentElement, this);
		        	}
		        	if (name.equalsIgnoreCase("textArea")) {
		        		 component = new UITextArea(currentElement, this);
		        	}
                    if (name.equalsIgnoreCase("image")) {
                        component = new UIImage (currentElement, this);
                    }
                    if (name.equalsIgnoreCase("selectionArea")) {
                        component = new UISelectionArea(currentElement, this);
                    }		        		 
		        	if (component != null) {
		        		addChild (component);
		        	}
		        }	 
			 }
        }
	}
	 
	 /** shows children tree information*/
	 public void  showTree () {
		 showTree (0);
	 }
	/** shows children tree information*/
	protected void showTree (int n) {
		// Each level of depth adds one "-->". A child at depth 2 is printed after "-->-->".
		String offset = "";
		for (int i=0; i<n; i++) {
			offset = offset + "-->";
		}
		for (Iterator it = getChildrenIterator (); it.hasNext ();) {
			Object obj = it.next ();
			System.out.println (offset + ((UIComponent)obj).toString ());
			if (obj instanceof UIContainer) {
				((UIContainer)obj).showTree (n+1);
			}
		}
	}    
	
    /**
     * Children are updated before this container's own listeners are notified, so every descendant
     * has already refreshed when those listeners run.
     */
    public void updateValue () {
    	Collection collection = getChildrenCollection();
    	for (Iterator iter = collection.iterator();iter.hasNext();) {
    		UIComponent component = (UIComponent)iter.next();
    		component.updateValue();
    	}
    	super.updateValue() ;
    }    	 
}
