/*
 * Groups the profile, knox and vendor sections under one object.
 */
package com.lanrilor.tunnel.client.knox.json;

public class KnoxParameters {
    public KnoxProfileAttribute profile_attribute;
    public KnoxFrameworkAttribute knox;
    public KnoxVendorAttribute vendor;

}
