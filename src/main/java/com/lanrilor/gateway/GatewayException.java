/*
 * Checked exception whose getMessage returns the package-visible message field, which is null
 * until assigned.
 */
package com.lanrilor.gateway;

public class GatewayException extends Exception
{
    private static final long serialVersionUID = 1L;

    public GatewayException()
    {
    }

    String message;

    @Override
    public String getMessage()
    {
        return message;
    }
}
