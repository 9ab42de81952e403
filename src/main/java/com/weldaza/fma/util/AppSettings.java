package com.weldaza.fma.util;

import java.io.IOException;
import java.net.URL;
import java.util.Properties;

/**
 * The AppSettings class allow any classes to access the settings file
 *
 */
public final class AppSettings {

	/**
	 * The file is loaded eagerly when the class initializes. A read failure surfaces as an error
	 * from the first call into this class.
	 */
	private static AppSettings INSTANCE = new AppSettings();

	private Properties properties;

	private AppSettings() {
		try {
			final ClassLoader classLoader = getClass().getClassLoader();
			final URL resource = classLoader.getResource("settings.properties");
			properties = new Properties();
			properties.load(resource.openStream());
		} catch (IOException e) {
			throw new RuntimeException("Cannot read from file: settings.properties", e);
		}
	}
	
	/**
	 * Gets the value of a property.
	 * @param propertyName The name of the property.
	 * @return The value of the property.
	 */
	public static String getProperty(String propertyName) {
		// Absent keys come back as "", never null. The typed getters below treat "" as missing and
		// return their default.
		return INSTANCE.properties.getProperty(propertyName, "");
	}

    /**
     * Gets the value of a property.
     * @param propertyName The name of the property.
     * @return The value of the property.
     */
    public static String getPropertyOrDefault(String propertyName, String defaultValue) {
        String propertyValue =  getProperty(propertyName);
        if(propertyValue == null || propertyValue.isEmpty()) return defaultValue;
        return propertyValue;
    }

	/**
	 * Gets the value of a property as an Integer.
	 * @param propertyName The name of the property.
	 * @return The value of the property as an Integer.
	 */
	public static Integer getIntegerProperty(String propertyName, Integer defaultValue) {
		String propertyValue =  getProperty(propertyName);
		if (propertyValue == null ||"".equals(propertyValue)) {
			return defaultValue;
		}
		// Non-numeric text throws NumberFormatException rather than falling back to the default.
		return Integer.valueOf(propertyValue);
	}

	/**
	 * Gets the value of a property as a float.
	 * @param propertyName The name of the property.
	 * @return The value of the property as a float.
	 */
	public static float getFloatProperty(String propertyName, float defaultValue) {
		String propertyValue =  getProperty(propertyName);
		if (propertyValue == null ||"".equals(propertyValue)) {
			return defaultValue;
		}
		// Unparseable text throws NumberFormatException, as for integers.
		return Float.valueOf(propertyValue);
	}
	
	/**
	 * Gets the value of a property as a Boolean.
	 * @param propertyName The name of the property.
	 * @return The value of the property as a Boolean.
	 */
	public static Boolean getBooleanProperty(String propertyName) {
		return getBooleanPropertyOrDefault(propertyName, false);
	}

    /**
     * Gets the value of a property as a Boolean.
     * @param propertyName The name of the property.
     * @return The value of the property as a Boolean.
     */
    public static Boolean getBooleanPropertyOrDefault(String propertyName, Boolean defaultValue) {
        String propertyValue =  getProperty(propertyName);
        if (propertyValue == null || propertyValue.isEmpty()) {
            return defaultValue;
        }
        // Only "true", in any case, gives true. Any other text, such as "yes" or "1", gives false.
        return Boolean.valueOf(propertyValue);
    }
}
