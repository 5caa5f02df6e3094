/*
 * A GET-style message that changes only the HTTP verb to DELETE, keeping GET's pre-send check and
 * body hashing.
 */
package com.lanrilor.net;

@SuppressWarnings({"unused", "WeakerAccess", "EmptyMethod"})
public abstract class HttpDeleteMessage extends HttpGetMessage
{
    protected HttpDeleteMessage() {
        super(null);
    }

    @Override
    protected String getRequestMethod()
    {
        return "DELETE";
    }
}
