/*
 * Holds a single public integer constant named remainingAttempts, with no behavior.
 */
package com.lanrilor.core;

public final class ResourceIdsP {

    public static final int remainingAttempts = 2131689472;
}
