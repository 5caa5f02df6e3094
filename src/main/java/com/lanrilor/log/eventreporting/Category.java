package com.lanrilor.log.eventreporting;

/**
 * Category of an audit event; its name is sent as the event's Category.
 */
public enum Category {
    /**
     * Constant names are sent as written, so renaming one changes the category the server
     * receives.
     */
    EULA,
    Authentication,
    ActiveSync
}
