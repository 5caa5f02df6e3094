/*
 * Gson-mapped gateway endpoint: host, port and a list of TLS server certificates, each with its
 * own active flag; absent keys leave these fields null.
 */
package com.lanrilor.tunnel.model.json;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Gateway {

    @SerializedName("host")
    @Expose
    public String host;
    @SerializedName("port")
    @Expose
    public Integer port;
    @SerializedName("tls_server_certificates")
    @Expose
    public List<TlsServerCertificate> tlsServerCertificates = null;

}
