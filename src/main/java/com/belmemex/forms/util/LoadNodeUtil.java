package com.belmemex.forms.util;

import com.belmemex.core.log.Log;
import com.belmemex.core.log.LogService;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Node;

/**
 * Common routines for load and save.
 * 
  */
public class LoadNodeUtil
{
    private static final Log log = LogService.getLog(LoadNodeUtil.class);

    /**
     * Get int value from node
     * 
     * @param node Node
     * @return int
     */
    public static int getIntFromNode(Node node)
    {
        // Returns 0 when the node is missing or the text is not an integer; "12a" gives 0 and logs
        // an error.
        int res = 0;

        if (node != null)
        {
            String val = node.getNodeValue();

            try
            {
                res = Integer.parseInt(val);
            }
            catch (NumberFormatException nfe)
            {
                LoadNodeUtil.log.error("getIntFormNode()", nfe);
            }
        }

        return res;
    }

    /**
     * Get string value from node
     * 
     * @param node Node
     * @return String
     */
    public static String getStrFromNode(Node node)
    {
        // Yields "" rather than null when the node is absent.
        String val = "";
        if (node != null)
        {
            val = node.getNodeValue();
        }
        return val;
    }

    /**
     * Get boolean value from node. Default value is false.
     * 
     * @return boolean
     */
    public static boolean getBoolFromNode(Node node)
    {
        boolean b = false;

        if (node != null)
        {
            String val = node.getNodeValue();
            // Only "true" in any case counts; "yes" or " true" gives false.
            b = val.equalsIgnoreCase("true");
        }

        return b;
    }

    /**
     * Get boolean value from node.
     * Defaut value is defaultValue parameter.
     * 
     * @return boolean
     */
    public static boolean getBoolFromNode(Node node, boolean defaultValue)
    {
        // The default is used only when the node is absent; a present node with "yes" gives false.
        boolean b = defaultValue;

        if (node != null)
        {
            String val = node.getNodeValue();
            b = val.equalsIgnoreCase("true");
        }

        return b;
    }

    /**
     * Return true if string has one of the values: <true, on> <br>
     * false otherwise
     * 
     * @param str string to check
     * @return boolean
     */
    public static boolean isTrue(String str)
    {
        if (isEmptyString(str))
        {
            return false;
        }
        // No trimming, so " on" is false.
        boolean res = str.equalsIgnoreCase("on") || str.equalsIgnoreCase("true");
        return res;
    }

    /**
     * Check string on is empty
     * 
     * @param str string to check
     * @return boolean
     */
    public static boolean isEmptyString(String str)
    {
        // Whitespace-only strings count as empty.
        if (str == null || str.trim().equals(""))
        {
            return true;
        }
        return false;
    }

    /**
     * Check value on is empty
     * 
     * @param obj value to check
     * @return boolean
     */
    public static boolean isEmptryValue(Object obj)
    {
        if (obj == null)
        {
            return true;
        }
        // Uses toString, so any object whose text is blank counts as empty.
        return obj.toString().trim().equals("");
    }

    /**
     * Parses a string representing a vector allong the separator symbol and
     * creates a list of these string elements
     * 
     * @param node node holding the string
     * @param separator separator symbol
     * @return list of the string elements
     */
    public static List getListFromNode(Node node, String separator)
    {
        List list = new ArrayList();
        if (node == null)
        {
            return list;
        }
        String value = node.getNodeValue();
        if (value == null)
        {
            return list;
        }
        // Empty items are skipped; "a,,b" and ",a,b" give "a" and "b".
        while (value.indexOf(separator) >= 0)
        {
            String item = value.substring(0, value.indexOf(separator));
            // Skips only one character after each match, so the separator is expected to be a
            // single character.
            value = value.substring(value.indexOf(separator) + 1);
            if (!item.equals("")) list.add(item);
        }
        // A trailing separator adds no empty item; "a,b," gives "a" and "b".
        if (value != null && !value.equals(""))
        {
            list.add(value);
        }
        return list;
    }

}
