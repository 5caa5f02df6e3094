/*
 * Gson-mapped group of ProfileGroupSettings with a type and a uuid. Equality compares the settings
 * and the type, and ignores uuid.
 */
package com.lanrilor.sdk.profile;

import com.google.gson.annotations.SerializedName;

import java.util.Arrays;
import java.util.List;

public class ProfileGroup {
    @SerializedName("settings")
    private ProfileGroupSettings[] settings;
    @SerializedName("type")
    private String type;
    @SerializedName("uuid")
    private String uuid;

    public List<ProfileGroupSettings> getSettings() {
        return Arrays.asList(settings);
    }

    public String getType() {
        return type;
    }

    @Override
    public boolean equals(Object obj) {
        ProfileGroup profileGroup = (ProfileGroup)obj;
        // Arrays.equals pairs settings by index, so the same settings in a different order compare
        // unequal.
        return Arrays.equals(settings, profileGroup.getSettings().toArray()) && type.equals(profileGroup.getType());
    }

    @Override
    public String toString() {
        return "ProfileGroup{" + "Id=" + uuid + ", Type='" + type + '\'' + ", Settings={" + Arrays.toString(settings) +"}}";
    }
}
