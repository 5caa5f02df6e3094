/*
 * Gson-mapped entry of a rule's applications list, binding bundle_id, type and application_id to
 * public string fields.
 */
package com.lanrilor.tunnel.model.json;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Application
{

    @SerializedName("bundle_id")
    @Expose
    public String bundleId;
    @SerializedName("type")
    @Expose
    public String type;
    @SerializedName("application_id")
    @Expose
    public String applicationId;

}
