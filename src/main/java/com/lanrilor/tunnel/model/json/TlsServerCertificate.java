/*
 * Gson-mapped certificate string with a Boolean active flag, which is null rather than false when
 * the key is absent.
 */
package com.lanrilor.tunnel.model.json;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class TlsServerCertificate {

    @SerializedName("certificate")
    @Expose
    public String certificate;
    @SerializedName("active")
    @Expose
    public Boolean active;

}
