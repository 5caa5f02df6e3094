/*
 * Event class built from a profile fetch status; it exposes no accessors.
 */
package com.lanrilor.tunnel.events;

import com.lanrilor.tunnel.client.ProfilesManager;

public class ProfileFetchResult {

    public ProfileFetchResult(ProfilesManager.ProfileFetchStatus status) {

    }
}
