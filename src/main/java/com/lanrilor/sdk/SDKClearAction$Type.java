package com.lanrilor.sdk;

public enum SDKClearAction$Type
{
    /**
     * All data, SDK and OG
     */
    ALL, 
    /**
     * SDK Data only.
     */
    SDK, 
    /**
     * Application data only.
     */
    APP,
    /**
     * The OG user.
     */
    OG_USER
}
