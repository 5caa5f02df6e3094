package com.lanrilor.sdk.context.awsdkcontext.model;

/**
 * Holds two strings that are set once in the constructor and never change; either may be null.
 */
public class StringPair
{

    public final String key;
    public final String value;

    /**
     * Initializes a new StringPair.
     *
     * @param key   the first value
     * @param value the second value
     */
    public StringPair(String key, String value)
    {
        this.key = key;
        this.value = value;
    }
}
