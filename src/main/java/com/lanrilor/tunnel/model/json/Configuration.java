/*
 * Gson-mapped configuration block; sync_interval stays null when the JSON has no such key.
 */
package com.lanrilor.tunnel.model.json;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Configuration {

    @SerializedName("sync_interval")
    @Expose
    public Integer syncInterval;

}
