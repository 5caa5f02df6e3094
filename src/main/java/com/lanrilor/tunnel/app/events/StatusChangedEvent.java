package com.lanrilor.tunnel.app.events;

/**
 * Event bus message without data: its type alone tells the subscribers what happened.
 */
public class StatusChangedEvent {
}
