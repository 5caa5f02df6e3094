package com.lanrilor.sdk.configuration;

/**
 * Extended methods for settings configurations.
 */
public interface ExtendedConfiguration extends Configuration2 {
}
