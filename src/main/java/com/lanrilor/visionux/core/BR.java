package com.lanrilor.visionux.core;

/**
 * Ids of the kit's bindable properties, which the data-binding compiler generates per app.
 */
public class BR {
    /**
     * Id 0 stands for all properties: notifying it refreshes every binding of the object.
     */
    public static final int _all = 0;
    /**
     * Must match the id that data binding generates for the property, or the bindings on it never
     * refresh.
     */
    public static final int timeElapsed = 1;
}
