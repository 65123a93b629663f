package com.belmemex.forms;

import com.belmemex.repository.LongBinaryItem;

import org.w3c.dom.Node;

/**
 * Control for in-place image manipulation.
 *
 */
public class UIImage extends UIInput {


    /**
     * Constructor.
     * @param element
     * @param parent
     */
    public UIImage(Node element, UIContainer parent) {
        super(element, parent);
    }

    protected void getAttributes(Node element) {
        super.getAttributes(element);
        element.getAttributes();
    }

    /**
     * Set the <i>this</i> control value from specified arguments
     * 
     * @param value the image value (byte array, or the LongBinaryItem an image attribute holds);
     *            any other type clears the value
     * @see com.belmemex.forms.UIInput#setValue(java.lang.Object)
     */
    public void setValue(Object value) {

        // Only byte arrays are stored, a LongBinaryItem as its bytes; null and every other type
        // clear the value. All paths go through UIInput.setValue, so a cleared required image is
        // reported as invalid.
        if (value == null) {
            super.setValue(null);
        }
        else if (value instanceof LongBinaryItem) {
                super.setValue(((LongBinaryItem) value).getData());
        }
        else if (value instanceof byte[]) {
                super.setValue(value);
        }    
        else {
            super.setValue(null);
        }
    }

    /**
     * Applies the image bytes as a new LongBinaryItem, the type an image attribute holds, when
     * checkValidValue accepts them, as UIInput.apply does.
     */
    public void apply() {
        if (getIcebergObject() != null && getSourceAttribute() != null
                && checkValidValue(getValue()) == null) {
            byte[] data = getValueImage();
            getIcebergObject().setProperty(getSourceAttribute().getName(),
                    data == null ? null : new LongBinaryItem(getSourceAttribute().getName(), data));
        }
    }

    /**
     * Checks attribute value; every value is accepted.
     * @param obj Attribute value
     * @return always true
     */
    private boolean checkValue(Object obj) {
        return true;

    }
    
    /**
     * Bypasses the type filter in setValue. Any exception from clearing, including one from form
     * notification, is ignored.
     */
    public void clear() {
        try {
            super.setValue(null);
        } catch (Exception e) {
        }
    }
    
    /**
     * Returns value of control as image bytes.
     * @return the image bytes array
     */
    public byte[] getValueImage() {
        // Returns null unless the stored value is a byte array.
        byte[] result = null;
        if (super.getValue() instanceof byte[]) {
            result = (byte[]) super.getValue();
        }
        return result;
    }
}
