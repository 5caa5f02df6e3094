/*
 * Receives the "section.key" names that AbstractConfiguration found added, changed or removed.
 */
package com.lanrilor.sdk.configuration;

import java.util.Set;

public interface SettingsChangeListener {
    void onSettingsChanged(Set<String> changedKeys);
}
