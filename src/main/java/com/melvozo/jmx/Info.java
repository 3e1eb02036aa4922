/*
 * Looks up strings by key in one resource bundle loaded at class initialization.
 */
package com.melvozo.jmx;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Info {

	private static final String BUNDLE_NAME = "com.melvozo.jmx.jmx";

	private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME);

	private Info() {
	}

	public static String getString(String key) {
		try {
			return RESOURCE_BUNDLE.getString(key);
		} catch (MissingResourceException e) {
			// A missing key "x" comes back as "!x!" instead of throwing.
			return '!' + key + '!';
		}
	}
}
