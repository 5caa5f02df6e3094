/*
 * Gson-mapped profile holding a name, a uuid and an array of ProfileGroup. Groups are exposed as a
 * fixed-size list view over the array.
 */
package com.lanrilor.sdk.profile;

import com.google.gson.annotations.SerializedName;

import java.util.Arrays;
import java.util.List;

public class Profile2 {
    @SerializedName("groups")
    private ProfileGroup[] groups;

    @SerializedName("name")
    private String name;

    @SerializedName("uuid")
    private String uuid;

    public List<ProfileGroup> getGroups() {
        return Arrays.asList(groups);
    }

    @Override
    public String toString() {
        return "Profile{" + "Name='" + name + '\''  + ", Identifier='" + uuid + '\'' + ", Groups=" + Arrays.toString(groups) + '}';
    }
}
