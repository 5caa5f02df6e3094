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

    void refreshSettings(String settingsData);

    void loadSettings(String settingsData);

    /**
     * refreshSettings calls this after loadSettings succeeds.
     */
    void storeSettings(String settingsData);

    String getSettingsSource();

    Context getContext();

    ArrayList<SettingsEntry> getSettingsEntries();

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
     * No implementation appears in AbstractConfiguration, so subclasses must supply it.
     */
    String getValue(String section, String key);

    Bundle getBundle(String section);

    Bundle getRawBundle(String section);

    /** @deprecated */
    @Deprecated
    int size();
}
