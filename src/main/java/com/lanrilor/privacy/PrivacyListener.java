package com.lanrilor.privacy;

/**
 * The PrivacyListener provides a mechanism for external callers
 * to be notified with the result of adding or removing a
 * WebClip.
 */
public abstract class PrivacyListener {

    /**
     * Notifies this listener of an event.
     * @param result The result of adding or removing
     * a WebClip.
     *
     */
    public abstract void handleEvent(PrivacyResult result);
}
