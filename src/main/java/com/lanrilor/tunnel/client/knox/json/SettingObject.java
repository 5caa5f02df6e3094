/*
 * One name/value pair inside a CertObject's settings array.
 */
package com.lanrilor.tunnel.client.knox.json;

public class SettingObject {
    public String name;
    public String value;
}
