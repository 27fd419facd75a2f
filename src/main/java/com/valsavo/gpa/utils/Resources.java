/*
 * Loads gpa.properties from the classpath on the first getSetting call and answers every later
 * call from that same Properties object.
 */
package com.valsavo.gpa.utils;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * Settings of the back end, read once from gpa.properties on the classpath.
 */
public class Resources {

	private static Properties settings;

	/**
	 * @param key name of the setting
	 * @return its value, null when gpa.properties lacks it
	 */
	public static synchronized String getSetting(String key) {
		// synchronized ensures the first load happens once, even when several timer threads ask at
		// the same time.
		if (settings == null) {
			settings = new Properties();
			try (InputStream in = Resources.class.getResourceAsStream("/gpa.properties")) {
				settings.load(in);
			} catch (IOException e) {
				// The checked IOException becomes unchecked, so callers need no handler.
				throw new IllegalStateException("gpa.properties cannot be read", e);
			}
		}
		return settings.getProperty(key);
	}
}
