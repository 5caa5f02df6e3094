package com.lanrilor.log.eventreporting;

/**
 * Type of an audit event; its name is sent as the event's EventType.
 */
public enum EventType {
    /**
     * Sent by name, so renaming a constant changes what the server receives.
     */
    Information,
    Interaction
}
