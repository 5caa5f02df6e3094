/*
 * Event class built from a boolean argument; it exposes no accessors.
 */
package com.lanrilor.tunnel.events;

public class BooleanFlag {

    public BooleanFlag(boolean enabled) {

    }
}
