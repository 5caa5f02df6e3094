/*
 * Gson-mapped name/value setting. extractNames collects the distinct names from a list, and
 * equality requires both name and value to match.
 */
package com.lanrilor.sdk.profile;

import com.google.gson.annotations.SerializedName;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ProfileGroupSettings {
    @SerializedName("value")
    private String value;
    @SerializedName("name")
    private String name;

    public static Set<String> extractNames(List<ProfileGroupSettings> settings) {
        // The HashSet drops repeats, so settings named a, a, b yield {a, b}; an empty list yields
        // an empty set.
        Set<String> names = new HashSet<>();
        for (ProfileGroupSettings profileGroupSettings : settings) {
            names.add(profileGroupSettings.getName());
        }
        return names;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }

    @Override
    public boolean equals(Object obj) {
        // Name and value are each compared with String.equals on this object's fields.
        return name.equals(((ProfileGroupSettings) obj).getName()) && value.equals(((ProfileGroupSettings)obj).getValue());
    }

    @Override
    public String toString() {
        return "ProfileGroupSettings{" + "value='" + value + '\'' + ", name='" + name + '\'' + '}';
    }
}
