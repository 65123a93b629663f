/*
 * Describes a repository language whose name is an ISO language code, checked against the codes
 * that Locale reports. Captions are not stored. Each caption getter builds Locale objects from
 * this descriptor's name and from another language's name and asks Locale for the display name.
 */
package com.belmemex.repository;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * This class describes language.
 * <p>
 * The name of a language descriptor must be an ISO language code. 
 */
public class LanguageDescriptor extends FullNamedDescriptor {

	private RepositoryDescriptor repositoryDescriptor;
	
	/**
	 * Maps every ISO language code known to Locale to its display name in the default locale. Only
	 * its keys are used here, by checkName.
	 */
	private static Map languagesMap = new HashMap();
	static {
		String[] langs = Locale.getISOLanguages();
		for (int i = 0; i < langs.length; i++) {
			Locale locale = new Locale(langs[i]);
			languagesMap.put(langs[i], locale.getDisplayName()); 
		}
	}
	
	/** Constructor for LanguageDescriptor */
	public LanguageDescriptor(RepositoryDescriptor descriptor) {
		super();
		repositoryDescriptor = descriptor;
	}

	public String getCaption() {
		// The caption is given in the repository's default language. For example, the name "de"
		// with a default language of "en" yields "German".
		Locale displayedLocale = new Locale(this.getName());
		Locale language = new Locale(this.getRepositoryDescriptor().getDefaultLanguage().getName());
		return displayedLocale.getDisplayName(language);
	}

	public String getCaption(LanguageDescriptor languageDescriptor) {
		// This gives the same result as getDisplayedCaption for the same argument.
		Locale displayedLocale = new Locale(this.getName());
		Locale language = new Locale(languageDescriptor.getName());
		return displayedLocale.getDisplayName(language);
	}

	public void setCaption(String caption) throws RepositoryException {
	}

	public void setCaption(String caption, LanguageDescriptor languageDescriptor) throws RepositoryException {
	}

	public String getDisplayedCaption(LanguageDescriptor languageDescriptor) {
		Locale displayedLocale = new Locale(this.getName());
		Locale language = new Locale(languageDescriptor.getName());
		return displayedLocale.getDisplayName(language);
	}

	public RepositoryDescriptor getRepositoryDescriptor() {
		return repositoryDescriptor;
	}

	public String getTagName() {
		return "language"; //$NON-NLS-1$
	}

	protected String getStringResourceTagName() {
		return "language"; //$NON-NLS-1$
	}

	public void checkName(String name) throws RepositoryException {
		if (!languagesMap.containsKey(name)) {
			throw RepositoryException.generate("UNSUPPORTED_LANGUAGE");
		}
	}

	public void setLocale(Locale locale) {
		// The code is set directly on the field, without checkName or markModified.
		name = locale.getLanguage();
	}

}
