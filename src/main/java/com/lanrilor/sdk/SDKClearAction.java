package com.lanrilor.sdk;

/**
 * Clears the SDK's stored data of one kind.
 */
public interface SDKClearAction
{
    /**
     * The type picks the scope; ALL covers both SDK and OG data.
     */
    void clear(Type type);

    enum Type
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
}
