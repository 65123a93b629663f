/*
 * Builds identifiers from a new generator on each call, and returns the result as hex, as a plain
 * string, or as Base64.
 */
package com.belmemex.repository.util;

/**
 * plain UUID generators
 */
public class UUID {
	
	public static String generateUUIDHex() {
		IdentifierGenerator gen = new UUIDHexGenerator();                   		
		return (String) gen.generate();
	}
       
	public static String generateUUIDStringBASE64Encode() {
		IdentifierGenerator gen = new UUIDStringGenerator();
		// getBytes uses the platform default charset to turn the string into bytes.
		byte[] uuid=( (String) gen.generate() ).getBytes();
		return com.belmemex.repository.util.Base64.byteArrayToBase64(uuid);
	}
       
	public static String generateUUIDString() {
		IdentifierGenerator gen = new UUIDStringGenerator();
		return (String) gen.generate();
	}  
}
