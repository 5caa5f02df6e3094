/*
 * Event with a public, mutable profile name and enabled flag, set by the constructor.
 */
package com.lanrilor.tunnel.events;

public class ProfileUpdate {

    public String profileName;
    public boolean enabled;

    public ProfileUpdate(String name, boolean enabled) {
        this.profileName = name;
        this.enabled = enabled;
    }
}
