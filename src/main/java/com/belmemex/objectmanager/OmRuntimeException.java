package com.belmemex.objectmanager;

import java.text.MessageFormat;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Base runtime exception used by ObjectManager.
 */
public class OmRuntimeException extends RuntimeException {
    
    public OmRuntimeException(String message) {
        super(message);
    }
    
    public OmRuntimeException(String message,  Exception e){
        super(message, e);
    }
    
    /**
     * messageKey is looked up in the package's "messages" bundle and formatted with args. An
     * unknown key becomes the message itself.
     */
    public OmRuntimeException(String messageKey, Exception e, Object[] args) {
        this(getMessageByKey(messageKey, args), e);
    }

    /**
     * Looks up a message pattern identified by messageKey in the OM
     * messages bundle, formats it using args, and returns the formatted
     * result.
     * 
     * @param messageKey the message key
     * @param args the args for a message pattern
     * @return result the message with substitutions made.
     */
    private static String getMessageByKey(String messageKey, Object[] args) {
        String message = messageKey;

        try {
            message = bundle.getString(messageKey);
            
            // With null args the pattern is returned unformatted, so quotes and braces stay
            // literal.
            if(args != null) {
                // Example: pattern "Item {0} missing" with args {"x"} gives "Item x missing".
                message = MessageFormat.format(message, args);
            }
        } catch (MissingResourceException e) {
        }

        return message;
    }
    
    private static ResourceBundle bundle;
    static {
        // Loaded at class initialization. If the bundle is missing, getBundle throws and the class
        // fails to initialize.
        bundle = ResourceBundle.getBundle(OmRuntimeException.class.getPackage().getName() + ".messages");
    }
}
