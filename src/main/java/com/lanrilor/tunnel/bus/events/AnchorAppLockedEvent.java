package com.lanrilor.tunnel.bus.events;

/**
 * Event bus message without data: its type alone tells the subscribers what happened.
 */
public class AnchorAppLockedEvent {
}
