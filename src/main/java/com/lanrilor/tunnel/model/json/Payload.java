/*
 * Gson-mapped group of rules for one platform string; rules stays null if the key is missing.
 */
package com.lanrilor.tunnel.model.json;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Payload {

    @SerializedName("platform")
    @Expose
    public String platform;
    @SerializedName("rules")
    @Expose
    public List<Rule> rules = null;

}
