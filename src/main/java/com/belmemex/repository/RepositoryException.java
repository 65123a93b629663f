/*
 * An exception type whose message is looked up by key in a resource bundle for the default locale
 * and, where arguments are given, filled in with MessageFormat. The constructor is private, so the
 * static generate factories are the only way to build one. A key that is missing or maps to empty
 * text falls back to the key itself, or to the extra information in the four-argument form.
 */
package com.belmemex.repository;

import java.text.MessageFormat;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class RepositoryException extends Exception{
	public static final String EXCEPTION_RESOURCE_NAME = "RepositoryException";
	/**
	 * Loaded once during class initialisation as bundle
	 * "com.belmemex.repository.RepositoryException". If the bundle cannot be found, getBundle
	 * throws and the class fails to initialise.
	 */
	private static ResourceBundle resourceBundle=ResourceBundle.getBundle(RepositoryException.class.getPackage().getName()+"."+EXCEPTION_RESOURCE_NAME, Locale.getDefault());
	
	private RepositoryException(String message){
		super(message);
	}

	public static RepositoryException generate(String key) {
		String s = null;
		try{
			s = resourceBundle.getString(key);
		}catch(MissingResourceException e){}
		if(s==null||s.equals("")){
			s = key;
		}
		return new RepositoryException(s);
	}

	public static RepositoryException generate(String key,String information) {
		String s = null;
		try{
			s = resourceBundle.getString(key);
		}catch(MissingResourceException e){}
		if(s==null||s.equals("")){
			s = key;
		}
		s = new StringBuffer(s).append(" ").append(information).toString();
		return new RepositoryException(s);
	}
	
	/**
	 * For example, pattern "Report {0} exists" with {"Sales"} gives "Report Sales exists". On
	 * fallback the bare key is returned and the arguments are not used.
	 */
	public static RepositoryException generate(String key,String[] args){
		String s = null;
		try{
			s = resourceBundle.getString(key);
		}catch(MissingResourceException e){}
		if(s==null||s.equals("")){
			s = key;
		}else{
			MessageFormat messageFormat=new MessageFormat(s,Locale.getDefault());
			s=messageFormat.format(args);
		}
		return new RepositoryException(s);
	}
	
	/**
	 * When the key has no text, only the information string becomes the message, and the key is
	 * dropped.
	 */
	public static RepositoryException generate(String key,String[] args,String information){
		String s = null;
		try{
			s = resourceBundle.getString(key);
		}catch(MissingResourceException e){}
		if(s==null||s.equals("")){
			s = information;
		}else{
			MessageFormat messageFormat=new MessageFormat(s,Locale.getDefault());
			s=new StringBuffer(messageFormat.format(args)).append(" ").append(information).toString();
		}
		return new RepositoryException(s);
	}
}
