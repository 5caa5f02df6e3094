/*
 * Gson-mapped metadata for the configuration block, holding uuid, name, version and og_uuid as
 * strings; Meta reaches it under the configuration key.
 */
package com.lanrilor.tunnel.model.json;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ConfigurationMeta {

    @SerializedName("uuid")
    @Expose
    public String uuid;
    @SerializedName("name")
    @Expose
    public String name;
    @SerializedName("version")
    @Expose
    public String version;
    @SerializedName("og_uuid")
    @Expose
    public String ogUuid;

}
