/*
 * A POST-style message that changes only the verb to PUT, keeping POST's body, content type and
 * signing.
 */
package com.lanrilor.net;

@SuppressWarnings({"unused", "WeakerAccess", "EmptyMethod"})
public abstract class HttpPutMessage extends HttpPostMessage
{
    protected HttpPutMessage() {
        super(null);
    }

    @Override
    protected String getRequestMethod()
    {
        return "PUT";
    }
}
