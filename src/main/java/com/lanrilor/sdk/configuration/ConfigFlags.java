package com.lanrilor.sdk.configuration;

import java.util.HashMap;
import java.util.Map;

/**
 * Configuration flags passed to the SDK.
 * Utility class for passing configuration flags to the SDK
 */
public class ConfigFlags {
    /**
     * A missing key and a null value are the same, because put removes the key on null.
     */
    private Map<String, Object> values = new HashMap<>();

    /**
     * Gets provided configuration flag value or null
     * @param key configuration flag
     * @return object
     */
    public Object get(String key) {
        return values.get(key);
    }

    /**
     * Gets provided configuration boolean flag value or false
     * @param key configuration flag
     * @return boolean
     */
    public boolean getBoolean(String key) {
        return getBooleanOrDefault(key, false);
    }

    /**
     * Gets provided configuration boolean flag value or defaultValue
     * @param key configuration flag
     * @param defaultValue value to return when the flag is not a boolean
     * @return boolean
     */
    public boolean getBooleanOrDefault(String key, boolean defaultValue) {
        // A stored non-Boolean value, for example the string "true", yields defaultValue.
        Object value = values.get(key);
        if (value instanceof Boolean) {
            return ((Boolean)value).booleanValue();
        }
        return defaultValue;
    }

    /**
     * Sets the configuration value with the provided key, or removes it when the value is null
     * @param key configuration flag
     * @param value configuration value
     * @return configflags
     */
    public ConfigFlags put(String key, Object value) {
        if(value != null) {
            values.put(key, value);
        } else {
            values.remove(key);
        }
        return this;
    }
}
