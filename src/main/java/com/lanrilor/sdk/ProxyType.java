package com.lanrilor.sdk;

/**
 * List of the supported proxy definitions.
 *    
 *
 */
public enum ProxyType {
    F5(1),
    
    INVALID(-1);
    
    /**
     * Always set by the constructor. INVALID uses the same -1.
     */
    int value = -1;
    
    ProxyType(int value) {
        this.value = value;
    }

    public int getValue()
    {
        return value;
    }
}
