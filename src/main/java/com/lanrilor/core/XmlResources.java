package com.lanrilor.core;

/**
 * XML resources that the code reads through this holder; each is the R value of that resource.
 */
public final class XmlResources {
    public static final int appInfoPreferences = R.xml.app_info_preferences;

    private XmlResources() {
    }
}
