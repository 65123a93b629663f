/*
 * Holds the caption text of a form element and works out the text to show on each getCaption call
 * from up to three sources given through setters: the raw caption, a repository resource string
 * keyed by it, and a source attribute's own caption. Nothing is cached, so the setters may be
 * called in any order and later changes show on the next call.
 */
package com.belmemex.forms;

import com.belmemex.core.log.Log;
import com.belmemex.core.log.LogService;
import com.belmemex.forms.util.LoadNodeUtil;
import com.belmemex.repository.runtime.IAttributeDescriptor;
import com.belmemex.repository.runtime.ILanguageDescriptor;
import com.belmemex.repository.runtime.IRepositoryDescriptor;

public class MLCaption
{
    private final static Log log = LogService.getLog(MLCaption.class);

    private String caption;
    private IRepositoryDescriptor rd;
    private ILanguageDescriptor lang;
    private IAttributeDescriptor attr;

    public MLCaption()
    {
    }

    public void setCaption(String capt)
    {
        caption = capt;
    }

    public String getCaption()
    {
        // Priority rises down the method: the raw caption, or an empty string when it is null,
        // then a resource string that isEmptyString does not reject, then such an attribute
        // caption, each later one replacing the earlier.
        String res = caption;
        if (res==null) res="";

        if (rd!=null)
        {
            // A failed lookup is only logged, and the result from the earlier stage stays in
            // place.
            try
            {
        	String tmp = caption;
        	if (lang!=null) 
        	    tmp = rd.getResourceString(caption, lang);
        	else
        	    tmp = rd.getResourceString(caption);
        	
        	if (!LoadNodeUtil.isEmptyString(tmp)) 
                    res = tmp;

            }
            catch (Exception ex)
            {
        	log.error("getCaption()", ex);
            }
        }

        if (attr!=null)
        {
            try
            {
        	String tmp;
        	if (lang!=null)
        	    tmp = attr.getCaption(lang);
        	else
        	    tmp = attr.getCaption();
        	
        	if (!LoadNodeUtil.isEmptyString(tmp))
        	    res = tmp;
            }
            catch (Exception e)
            {
        	log.error("getCaption()", e);
            }
        }

        return res;
    }
    
    public void setRepositoryDescriptor(IRepositoryDescriptor rd)
    {
	this.rd = rd;
    }
    
    public void setLanguaugeDescriptor(ILanguageDescriptor lang)
    {
	this.lang = lang;
    }
    
    public void setSourceAttribute(IAttributeDescriptor attr)
    {
	this.attr = attr;
    }

    public String toString()
    {
	return getCaption();
    }
}
