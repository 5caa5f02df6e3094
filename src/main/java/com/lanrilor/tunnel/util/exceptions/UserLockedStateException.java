/*
 * A checked exception whose only constructor sets a fixed message that points to direct boot.
 */
package com.lanrilor.tunnel.util.exceptions;

public class UserLockedStateException extends Exception
{
    public UserLockedStateException()
    {
        super("Could be DIRECT BOOT SCENARIO.");
    }
}
