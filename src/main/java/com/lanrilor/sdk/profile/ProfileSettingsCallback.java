/*
 * Receives a loaded Profile2 plus a map from strings to string sets.
 */
package com.lanrilor.sdk.profile;

import java.util.Map;
import java.util.Set;

public interface ProfileSettingsCallback {

    void onSettingsLoaded(Profile2 profile, Map<String, Set<String>> settings);
}
