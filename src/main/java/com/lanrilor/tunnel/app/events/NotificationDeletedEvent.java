package com.lanrilor.tunnel.app.events;

/**
 * Event bus message without data: the user dismissed the tunnel's notification. It is the
 * NotificationHiddenEvent that TunnelService follows, so the service stops posting it again.
 */
public class NotificationDeletedEvent extends NotificationHiddenEvent {
}
