package com.lanrilor.tunnel.privacy.events;

/**
 * Posted when the list of profiles has been updated. Carries no data.
 */
public class ProfileListUpdatedEvent {
}
