package com.lanrilor.sdk.configuration;

/**
 * Allows passing configuration parameters using a Context.
 */
public interface ConfigSource {

    String getServerUrl();

    String getGroupId();

    ConfigFlags getFlags();

    String getUid();

    SettingsCallback getCallback();
}
