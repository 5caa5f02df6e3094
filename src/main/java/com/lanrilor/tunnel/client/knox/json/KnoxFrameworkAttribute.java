/*
 * Plain data holder for the knox section of KnoxParameters.
 */
package com.lanrilor.tunnel.client.knox.json;

public class KnoxFrameworkAttribute {
    public int uidpid_search_enabled;
    public String connectionType;
}
