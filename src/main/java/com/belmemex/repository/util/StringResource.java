package com.belmemex.repository.util;

import com.belmemex.repository.LanguageDescriptor;
import com.belmemex.repository.RepositoryException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.PropertyResourceBundle;
import java.util.ResourceBundle;

/**
 * Represents a localized string resource 
 */
public class StringResource {
 
	/**
	 * Pending edits for every instance, keyed by bundle name plus "_" plus language name.
	 * Instances with the same key share one map and see each other's edits.
	 */
	private static Map globalHash = new HashMap();
	private static Map globalRemovedHash = new HashMap();
	
	/**
	 * Points into globalHash, so clearing or changing it affects every instance with the same key.
	 * It never shares a key with localRemovedHash.
	 */
	private Map localHash;
	private Map localRemovedHash;
      
    private String name;
    private LanguageDescriptor language;
    private ResourceBundle bundle;
    
    /**
     * creates a StringResource 
     * @param name a bundle name
     * @param language the bundle language 
     * @return the StringResource reference 
     */
	public static StringResource create(String name, LanguageDescriptor language) {
		// A bundle that cannot be found is ignored here. The instance then works with a null
		// bundle and serves only local edits.
		StringResource stringResource = new StringResource();
		stringResource.name = name;
		stringResource.language = language;
		try {
			stringResource.createResourceBundle();
		} catch (RepositoryException e) {
			// ignore
		}
		stringResource.loadLocalHash();
		return stringResource;
	}
    
	private StringResource() {
		
	}
	
    /**
     * creates a StringResource 
     * @param name a bundle name
     * @param language the bundle language
     * @exception RepositoryException bundle not found 
     */
	public StringResource(String name, LanguageDescriptor language) throws RepositoryException {
		this.name = name;
		this.language = language;
		createResourceBundle();
		loadLocalHash();
	}

	/**
	 * Creates a <code>StringResource</code> from stream
	 * @param inputStream an InputStream
	 * @exception RepositoryException loading error occurred
	 */
	public StringResource(InputStream inputStream, LanguageDescriptor language) throws RepositoryException {
		// The name is never set here, so the shared key becomes "null_" plus the language name for
		// every stream-built instance of that language.
		this.language = language;
		try {		
			bundle = new PropertyResourceBundle(inputStream);
			loadLocalHash();
		} catch (IOException e) {
			throw RepositoryException.generate(e.getLocalizedMessage());
		}
	}
	
	private void loadLocalHash() {
		// Reuses existing shared maps, so pending edits survive creating a new instance.
		if (globalHash.containsKey(name + "_" + language.getName())) {
			localHash = (Map)globalHash.get(name + "_" + language.getName());
		} else {
			localHash = new HashMap();
			globalHash.put(name + "_" + language.getName(), localHash);
		}
		if (globalRemovedHash.containsKey(name + "_" + language.getName())) {
			localRemovedHash = (Map)globalRemovedHash.get(name + "_" + language.getName());
		} else {
			localRemovedHash = new HashMap();
			globalRemovedHash.put(name + "_" + language.getName(), localRemovedHash);
		}
	}
	
    protected void createResourceBundle() throws RepositoryException {
    	Locale locale = new Locale(language.getName());
		// A name containing ":", "\" or "/" is treated as a file path. The locale-suffixed file is
		// tried first, then the plain name plus ".properties". If both fail, the first error's
		// message is reported.
		if (name.indexOf(":") != -1 || name.indexOf("\\") != -1 || name.indexOf("/") != -1) {
			try {
				bundle = loadResourceBundle(getStringResourceFileName());
				
			} catch (Exception e) {
				try {
					bundle = loadResourceBundle(name + ".properties");
				} catch (Exception e2) {
					throw RepositoryException.generate(e.getLocalizedMessage());
				}
			}
		} else {
			try {
				// Any other name is looked up as a classpath bundle.
				bundle = ResourceBundle.getBundle(name, locale);
			} catch (Exception e) {
				throw RepositoryException.generate(e.getLocalizedMessage());
			}
		}
		
	}
    
	/**
	 * For example, name "C:\res\msg" with language "de" gives "C:\res\msg_de.properties". An empty
	 * language name gives "C:\res\msg.properties".
	 */
	public String getStringResourceFileName() {
		Locale locale = new Locale(language.getName());
		String fileName = name;
		String locale_str = locale.toString();
		if (locale_str.length() > 0) {
			fileName += "_" + locale_str;
		} else if (locale.getVariant().length() > 0) {
			fileName += "___" + locale.getVariant();
		}
		fileName += ".properties";
		return fileName;
	}
    
	private ResourceBundle loadResourceBundle(String fileName) throws FileNotFoundException, IOException {
		FileInputStream fin = new FileInputStream(fileName);
		try {
			return new PropertyResourceBundle(fin);
		} finally {
			fin.close();
		}
	}
	
    /**
     * returns a string by key
     * @param key
     * @return a string
     * @exception RepositoryException loading error
     */
	public String getString(String key) throws RepositoryException {
		String result = null;
		// A removed key returns null even when the bundle has it. A local edit wins over the
		// bundle. A missing key also returns null rather than throwing.
		if (!localRemovedHash.containsKey(key)) {
			if (localHash.containsKey(key)) {
				result = (String)localHash.get(key);
			} else if (bundle != null) {
				try {
					result = bundle.getString(key);
				} catch (Exception e) {
				}
			}
		}
		return result;
	}
	
    /**
     * returns a bundle keys
     * @return array of keys
     */
	public String[] getKeys() {
		// The map holds each key as its own value.
		Object[] keys = getKeysMap().values().toArray();
		String[] result = new String[keys.length];
		for (int i = 0; i < keys.length; i++) {
			result[i] = (String)keys[i];
		}
		return result;
	}
	
	public Map getKeysMap() {
		Map keys = new HashMap();
		Object[] localKeys = localHash.keySet().toArray();
		for (int i = 0; i < localKeys.length; i++) {
			keys.put(localKeys[i], localKeys[i]);
		}
		if (bundle != null) {
			try {
				Enumeration keysEnum = bundle.getKeys();
				while (keysEnum.hasMoreElements()) {
					String key = (String)keysEnum.nextElement();
					if (!localRemovedHash.containsKey(key)) {
						keys.put(key, key);
					}
				}
			} catch (Exception e) {
			}
		}
		return keys;
		
	}
	
    /**
     * sets the value of string
     * @param key a key of the string
     * @param value a string
     */
	public void setString(String key, String value) {
		if (localRemovedHash.containsKey(key)) {
			localRemovedHash.remove(key);
		}
		// Clearing the removed mark first keeps the two maps disjoint.
		localHash.put(key, value);
	}
	
    /**
     * renames a key
     * @param oldkey old key
     * @param newkey new key
     */
	public void renameStringKey(String oldkey, String newkey) {
		try {
			String value = getString(oldkey);
			if (value == null) {
				// A missing old key is carried over as an empty string.
				value = "";
			}
			setString(newkey, value);
		} catch (RepositoryException e) {}
		
		removeString(oldkey);
	}
	
    /**
     * removes a string by key
     * @param key a key
     */
	public void removeString(String key) {
		localRemovedHash.put(key, key);
		localHash.remove(key);
	}	
	
    /**
     * rolls back all operations
     * @exception IOException loading error
     */
	public void rollBack() throws IOException {
		// These maps are shared, so this drops pending edits for every instance with the same key.
		localHash.clear();
		localRemovedHash.clear();
	}
	
    /**
     * saves bundle
     * @exception IOException saving error
     */
	public void store() throws IOException {
		// Nothing is written when there are no pending edits.
		if (localHash.size() > 0 || localRemovedHash.size() > 0) {
			SortedProperties sortedprops = new SortedProperties();
			if (bundle != null) {
				Enumeration keys = bundle.getKeys();
				while (keys.hasMoreElements()) {
					String key = (String)keys.nextElement();
					if (!localRemovedHash.containsKey(key)) {
						sortedprops.setProperty(key, bundle.getString(key));
					}
				}
			}
			Object[] keys = localHash.keySet().toArray();
			for (int i = 0; i < keys.length; i++) {
				if (!localRemovedHash.containsKey(keys[i])) {
					sortedprops.setProperty((String)keys[i], (String)localHash.get(keys[i]));
				}
			}
			// The file is always the locale-suffixed name, whatever source the bundle was loaded
			// from.
			File propFile = new File(getStringResourceFileName());
			if (propFile.getParentFile() != null) {
				propFile.getParentFile().mkdirs();
			}
			FileOutputStream fout = new FileOutputStream(getStringResourceFileName());
			try {
				sortedprops.store(fout, null);
			} finally {
				fout.close();
			}
			// The bundle is read back from the stored file, so reads and the next store see the
			// saved values. Removed marks are kept, so keys deleted from the bundle stay hidden.
			bundle = loadResourceBundle(getStringResourceFileName());
			localHash.clear();
		}
	}	
	
}
