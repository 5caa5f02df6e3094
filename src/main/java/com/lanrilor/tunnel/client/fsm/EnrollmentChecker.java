package com.lanrilor.tunnel.client.fsm;

import com.lanrilor.sdk.LanriLorSDKException;

/**
 * Provides enrollment state
 */
public interface EnrollmentChecker
{
    /**
     * Called to check if the user is in enrolled state. It is checked before proceeding with establishing
     * tunnel connection
     * @return state of enrollment
     * @throws LanriLorSDKException if checking for enrollment fails
     */
    boolean isEnrolled () throws LanriLorSDKException;
}
