package com.belmemex.models.personal;

/**
 * ExternalAccount with its own schema class, so newContactInstance creates
 * Contact objects and not ExternalAccount ones.
 */
public class Contact extends ExternalAccount {

	/** Schema class constructor */
	public static com.belmemex.models.personal.Contact newContactInstance(com.belmemex.objectmanager.IConnection connParam) {
		return (com.belmemex.models.personal.Contact) connParam.newObjectInstance(Contact.class);
	}

}
