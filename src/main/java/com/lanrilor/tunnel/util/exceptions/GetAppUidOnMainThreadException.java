/*
 * A checked exception with no message or fields, so callers can tell it apart only by its type.
 */
package com.lanrilor.tunnel.util.exceptions;

public class GetAppUidOnMainThreadException extends Exception
{
}
