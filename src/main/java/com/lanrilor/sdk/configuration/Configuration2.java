/*
 * Defines a settings store addressed by section and key: loading, storing, typed lookups, change
 * listeners and clearing. The default methods are second names that only call the members above.
 */
package com.lanrilor.sdk.configuration;

import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

public interface Configuration2 {
    void addSettingsListener(SettingsChangeListener listener);

    /** @deprecated */
    @Deprecated
    String getString2(String section, String key);

    /**
     * In AbstractConfiguration, this loads the data and then passes it to storeSettings.
     */
    void refreshSettings(String settingsData);

    void loadSettings(String settingsData);

    void storeSettings(String settingsData);

    String getSettingsSource();

    Context getContext();

    ArrayList<GeofenceArea> getSettingsEntries();

    /** @deprecated */
    @Deprecated
    boolean getBoolean(String section, String key);

    List<Bundle> getBundles(String section);

    /** @deprecated */
    @Deprecated
    long getLong2(String section, String key);

    /** @deprecated */
    @Deprecated
    int getInt(String section, String key);

    void clearSettings();

    /**
     * The values of the section's keys that start with key, joined with commas.
     */
    String getCachedValue(String section, String key);

    Bundle getBundle(String section);

    Bundle getRawBundle(String section);

    /** @deprecated */
    @Deprecated
    int size();

    // The other names callers use for the members above.

    default String getValue(String section, String key) { return getCachedValue(section, key); }

    /**
     * In AbstractConfiguration, a missing or unparsable value gives 0.
     */
    default long getLong(String section, String key) { return getLong2(section, key); }

    /**
     * In AbstractConfiguration, a missing or unparsable value gives Integer.MIN_VALUE.
     */
    default int getIntValue(String section, String key) { return getInt(section, key); }

    default boolean getBooleanValue(String section, String key) { return getBoolean(section, key); }

    /**
     * Identical to getBooleanValue, and in AbstractConfiguration true only for the text "true".
     */
    default boolean isSettingEnabled(String section, String key) { return getBoolean(section, key); }

    /**
     * getSection and getSettings both return the first child bundle via getBundle, not the whole
     * section.
     */
    default Bundle getSection(String section) { return getBundle(section); }

    default Bundle getSettings(String section) { return getBundle(section); }

    default List<Bundle> getBundleList(String section) { return getBundles(section); }

    default String getRawSettings() { return getSettingsSource(); }

    default void updateSettings(String settingsData) { refreshSettings(settingsData); }

    default void registerSettingsChangeListener(SettingsChangeListener listener) { addSettingsListener(listener); }

    default void clear() { clearSettings(); }

    /**
     * The app these settings belong to; empty while they have no context.
     */
    default String getIdentifier() { return getContext() == null ? "" : getContext().getPackageName(); }
}
