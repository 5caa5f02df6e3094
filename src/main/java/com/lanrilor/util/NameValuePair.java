package com.lanrilor.util;

/**
 * Object to hold onto a name/value pair.
 */
public final class NameValuePair {
	/**
	 * Either field may be null; the constructor does not check.
	 */
	public final String name;
	public final String value;

	/**
	 * Key/Value pair with a name and a value.
	 *
	 * @param name  Name or key
	 * @param value Value for the name
	 */
	public NameValuePair(String name, String value) {
		this.name = name;
		this.value = value;
	}
};
