/*
 * A form command read from an XML node: the constructor sets the parent and then reads the
 * caption, onExecute and isDefault from the node. execute calls the public no-argument method
 * named by onExecute on the form through reflection.
 */
package com.belmemex.forms;

import com.belmemex.core.log.Log;
import com.belmemex.core.log.LogService;
import com.belmemex.forms.util.LoadNodeUtil;

import java.lang.reflect.Method;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

public class UICommand extends UIComponent 
{
    private final static Log log = LogService.getLog(UICommand.class);

    protected MLCaption caption;
    protected boolean isDefault;
    protected String onExecuteFunction;

    public UICommand(Node node, UIContainer parent) 
    {
        this.setParent(parent);
        getAttributes(node);
    }
    
    protected void initialize()
    {
    }

    /**
     * The method is looked up on the form's runtime class and takes no parameters. A null
     * or empty onExecute does nothing.
     */
    public void execute() throws NoSuchMethodException, UIFormException
    {
        // 1. get class, implementing listener interface
        Object listener = this.getForm();
        
        // 2. get method, which will accept event in this listener

        // 3. Invoke this method
        if (!LoadNodeUtil.isEmptyString(this.onExecuteFunction))
        {
            try
            {
                Class clx = listener.getClass();
                // getMethod finds only public methods, inherited ones included, and a null
                // parameter-type array means no parameters.
                Method someMethod = clx.getMethod(this.onExecuteFunction, null);
                someMethod.invoke(listener, null);
            }
            catch(Exception e)
            {
        	// invoke wraps exceptions thrown by the handler in InvocationTargetException, so a
        	// UIFormException raised inside the handler shows up as the cause and is rethrown
        	// wrapped in a new UIFormException.
        	Throwable t = e.getCause();
        	if (t instanceof UIFormException)
        	    throw new UIFormException(e.getCause());

        	log.error("execute()", e);
        	
        	// A missing method is rethrown with the form class and the function name; any other
        	// failure is only logged, and execute returns normally.
        	if (e instanceof NoSuchMethodException)
        	{
        	    StringBuffer msg = new StringBuffer();
        	    msg.append("Class is:").append(listener.getClass().getName());
        	    msg.append(", function:").append(this.onExecuteFunction);
        	    throw new NoSuchMethodException(msg.toString());
        	}
            }
        }
    }

    protected void getAttributes(Node node)
    {
        super.getAttributes(node);

        NamedNodeMap attributes = node.getAttributes();
        String capt = LoadNodeUtil.getStrFromNode(attributes.getNamedItem("caption"));
        MLCaption mlCapt = new MLCaption();
        mlCapt.setCaption(capt);
        mlCapt.setLanguaugeDescriptor(this.getLanguageDescriptor());
        // getClassDescriptor is dereferenced without a check here, so it must return non-null when
        // the command is built.
        mlCapt.setRepositoryDescriptor(this.getClassDescriptor().getRepositoryDescriptor());
        setCaption(mlCapt);
        this.onExecuteFunction = LoadNodeUtil.getStrFromNode(attributes.getNamedItem("onExecute"));

        isDefault = LoadNodeUtil.getBoolFromNode(attributes.getNamedItem("isDefault"));
    }

    public MLCaption getCaption()
    {
        return caption;
    }

    public boolean isDefault()
    {
        return isDefault;
    }

    public void setCaption(MLCaption i)
    {
        caption = i;
    }

    public void setDefault(boolean i)
    {
        isDefault = i;
    }

}
