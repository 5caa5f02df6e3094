package com.lanrilor.sdk.configuration;

/**
 * Written configuration settings to a repository.
 */
public interface SettingsWriter extends ExtendedConfiguration {
}
