/*
 * Edit control that checks typed text against the type of its source attribute and converts the
 * text to that type. checkValidValue returns null when the text can be read as an Integer, Double
 * or Date. When it cannot, it returns a localized message that names the attribute's caption.
 * prepareValue does the same conversion but falls back to the unchanged value instead of reporting
 * an error. Both use getDateFormat, so dates are read with one pattern in both places, and
 * setValue turns empty text for string attributes into null before handing it to UIInput.
 */
package com.belmemex.forms;

import com.belmemex.forms.util.LoadNodeUtil;
import com.belmemex.repository.TypeDescriptor;

import java.text.DateFormat;
import java.text.MessageFormat;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.w3c.dom.Node;

/**
 * The class implements functionality of Edit control.
 *
 */
public class UIEdit extends UIInput  {

    /** create UIEdit instance
     *
     * @param parent UIContainer instance
     * @param element DOMElement which has all attributes describing this component
     */
    public UIEdit(Node element, UIContainer parent) {
        super(element, parent);
    }

    /**
     * Returns null when there is no source attribute or no value. A value that is already of the
     * target class (Integer, Double, Date) is not parsed. Only the first matching type branch
     * runs.
     */
    @Override
    public String checkValidValue(Object value) {
        String message = null;
        if (getSourceAttribute() != null &&
            value != null) {
            if (getSourceAttribute().getType().equals(TypeDescriptor.INTEGER) &&
                !(value instanceof Integer)) {
                try {
                    // The parsed number is thrown away; only whether parsing throws matters. For
                    // example "42" passes, while "4x2" or "" throws NumberFormatException and sets
                    // INVALID_INTEGER.
                    Integer tmpint = new Integer(value.toString());
                }
                catch (Exception e) {
                    message = Message.getMessage("INVALID_INTEGER",
                                                 getForm().getLanguageDescriptor(),
                                                 new String[] {getSourceAttribute().getCaption(getLanguageDescriptor())});
                }
            }
            else if (getSourceAttribute().getType().equals(TypeDescriptor.FLOAT) &&
                     !(value instanceof Double)) {
                try {
                    // As above, the Double is built only to see whether construction throws: "1.5"
                    // passes, while "abc" sets INVALID_FLOAT.
                    Double tmpdob = new Double(value.toString());
                }
                catch (Exception e) {
                    message = Message.getMessage("INVALID_FLOAT",
                                                 getForm().getLanguageDescriptor(),
                                                 new String[] {getSourceAttribute().getCaption(getLanguageDescriptor())});
                }
            }

            else if ((getSourceAttribute().getType().equals(TypeDescriptor.DATE) ||
                      getSourceAttribute().getType().equals(TypeDescriptor.DATETIME)) &&
                     !(value instanceof Date)) {
                // Validation uses the form language's date format, as prepareValue does.
                DateFormat formater = getDateFormat();
                try {
                    // Parse with a ParsePosition signals failure by returning null rather than
                    // throwing, so the null check below is the main failure path; text left
                    // unparsed after the date fails too.
                    ParsePosition pos = new ParsePosition(0);
                    Date tmpdate = formater.parse(value.toString(), pos);
                    // For a date followed by extra characters, parsing stops before the end and
                    // pos is less than the length. The value is then rejected even though a Date
                    // was read.
                    if (tmpdate == null || pos.getIndex() < value.toString().length()) {
                        String patern = Message.getMessage("INVALID_DATE",
                            getForm().getLanguageDescriptor());

                        try {
                            // The message gets the attribute caption as the first argument and the
                            // form language's date pattern as the second; if formatting throws,
                            // message stays null and the value passes.
                            message = MessageFormat.format(patern,
                                new String[] {
                                                        getSourceAttribute().getCaption
                                                        (getLanguageDescriptor()),
                                                        ((SimpleDateFormat) formater).toPattern()});

                        }
                        catch (Exception ee) {}
                    }


                }
                catch (Exception e) {
                    // Reached when something in the block above throws outside the inner try, such
                    // as the parse call. It builds the same caption-and-pattern message as the
                    // null-result path.
                    String patern = Message.getMessage("INVALID_DATE",
                        getForm().getLanguageDescriptor());

                    try {
                        message = MessageFormat.format(patern,
                                                                      new String[] {
                                                        getSourceAttribute().getCaption
                                                        (getLanguageDescriptor()),
                                                        ((SimpleDateFormat) formater).toPattern()});

                    }
                    catch (Exception ee) {}


                }

            }

        }
        // Null means the value is valid; otherwise this holds the localized error text.
        return message;

    }


    /**
     * For STRING attributes, text that LoadNodeUtil.isEmptyString reports as empty is passed on as
     * null rather than as empty text.
     */
    public void setValue(Object value) {
        if (value != null && getSourceAttribute() != null &&
            getSourceAttribute().getType().equals(TypeDescriptor.STRING)) {
            if (LoadNodeUtil.isEmptyString(value.toString())) {
                value = null;
            }
        }
        super.setValue(value);
    }

    /**
     * Converts text to the attribute's type; for example "42" becomes Integer 42 for an INTEGER
     * attribute. Any failure leaves result null, and the original value is then returned as it
     * came in. A null value returns null.
     */
    @Override
    protected Object prepareValue(Object value) {
        Object result = null;
        if (getSourceAttribute() != null && value != null) {
            if (getSourceAttribute().getType().equals(TypeDescriptor.INTEGER) &&
                !(value instanceof Integer)) {
                try {
                    result = new Integer(value.toString());
                }
                catch (Exception e) {}


            }
            else if (getSourceAttribute().getType().equals(TypeDescriptor.FLOAT) &&
                     !(value instanceof Double)) {
                try {
                    result = new Double(value.toString());
                }
                catch (Exception e) {}


            }

            else if (getSourceAttribute().getType().equals(TypeDescriptor.DATE) ||
                     getSourceAttribute().getType().equals(TypeDescriptor.DATETIME) &&
                     !(value instanceof Date)) {
                DateFormat formater = getDateFormat();

                try {
                    ParsePosition pos = new ParsePosition(0);
                    Date tmpdate = formater.parse(value.toString(), pos);
                    // Only a parse that consumed the whole string is accepted. Otherwise result
                    // stays null and the raw value is returned.
                    if (pos.getIndex() == value.toString().length()) result = tmpdate;

                }
                catch (Exception e) {}
            }

        }

        // Values already of the target class, values that failed conversion and values of other
        // attribute types all reach this point and are returned unchanged.
        if (result == null) {
            if (value != null) {
                result = value;
            }
        }

        return result;
    }

    /**
     * The date format that validation and conversion share: MEDIUM style, in the locale built from
     * the form language descriptor's name; a DATETIME attribute takes the date and the time.
     */
    private DateFormat getDateFormat() {
        // The language descriptor's name is used as the Locale's language code, with no country
        // part.
        Locale locale = new Locale(getForm().getLanguageDescriptor().getName());
        return getSourceAttribute().getType().equals(TypeDescriptor.DATETIME)
                ? DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.MEDIUM, locale)
                : DateFormat.getDateInstance(DateFormat.MEDIUM, locale);
    }

}
