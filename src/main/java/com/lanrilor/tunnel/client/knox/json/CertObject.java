/*
 * Holds an array of name/value settings; used for the vendor CA certificate fields.
 */
package com.lanrilor.tunnel.client.knox.json;

public class CertObject {

    public SettingObject[] settings;

}
