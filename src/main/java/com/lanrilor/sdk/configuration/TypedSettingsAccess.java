package com.lanrilor.sdk.configuration;

/**
 * Interface for typed access to configurations.
 */
public interface TypedSettingsAccess extends ExtendedConfiguration {

    /**
     * Returns the value with key keyId, or defaultValue if it doesn't exist.
     *
     * @param keyId The key whose value should be retrieved.
     * @param defaultValue The value returned if keyId does not exist.
     * @return The value associated with keyId, or defaultValue if it does not exist.
     */
    <T> T getOrDefault(String keyId, T defaultValue);

    default Boolean bool(String keyId, Boolean defaultValue) {
        return getOrDefault(keyId, defaultValue);
    }
}
