package com.belmemex.models.personal;

/**
 * Declares its own cachedClass, which hides ExternalAccount's, so newContactInstance creates
 * Contact objects and not ExternalAccount ones.
 */
public class Contact extends ExternalAccount {

	private static Class cachedClass;

	/** Schema class constructor */
	public static com.belmemex.models.personal.Contact newContactInstance(com.belmemex.objectmanager.IConnection connParam) {
		if (cachedClass == null)
			try {
				cachedClass = Class.forName("com.belmemex.models.personal.Contact");
			} catch (ClassNotFoundException ce) {
				throw new NoClassDefFoundError(ce.getMessage());
			}
		return (com.belmemex.models.personal.Contact) connParam.newObjectInstance(cachedClass);
	}

}
