package com.belmemex.formtest;

import com.belmemex.objectmanager.IEnumValue;

/**
 * Runtime values of the Priority enum, one public static field per value.
 */
public class Priority implements IEnumValue {
	public static final Priority Low = new Priority("Low");
	public static final Priority High = new Priority("High");

	private String name;

	private Priority(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}
}
