package com.lanrilor.privacy;

/**
 * PrivacyStore2 provides an interface to store
 * values to a persistent store.
 */
public interface PrivacyStore2 
{

    /**
     * Stores a key value pair to some persistent
     * store.
     * @param key The key.
     * @param value The value.
     */
    void putValue(String key, String value);

    /**
     * Retrieves an existing value from a persistent
     * store based on a given key.
     * @param key The key.
     * @param defaultValue The value to return, if a value cannot
     * be retrieved.
     * @return The value from the persistent store, or the defaultValue.
     */
    String getValue(String key, String defaultValue);
}
