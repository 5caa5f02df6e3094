/*
 * Contract for storing and reading boolean flags by string key.
 */
package com.lanrilor.feature;

public interface FeatureFlags {

    void setFlag(String key, boolean enabled);

    boolean getFlag(String key, boolean defaultValue);

    boolean contains(String key);
}
