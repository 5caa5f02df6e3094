/*
 * Base for GET requests: sets the verb, asks the shared message helper whether this concrete class
 * may be sent, and signs whatever post-data stream the message exposes, with no content type.
 */
package com.lanrilor.net;

import com.lanrilor.util.AppLogger;
import com.lanrilor.util.IOUtils;

import java.io.IOException;

@SuppressWarnings({"unused", "WeakerAccess", "EmptyMethod"})
public abstract class HttpGetMessage extends BaseMessage
{
    public HttpGetMessage(String url) {
        super(url);
    }

    @Override
    protected String getRequestMethod()
    {
        return "GET";
    }

    @Override
    protected boolean onPreSend()
    {
        // The decision goes by the runtime subclass, so each concrete message type is accepted or
        // refused as a whole.
        return MessageHelperHolder.INSTANCE.getMessageHelper().accepts(this.getClass());
    }

    @Override
    protected void setHMACRequestBody()
    {
        try
        {
            // The whole post-data stream is read into memory; on IOException the error is logged
            // and the HMAC body stays unchanged.
            mHMACHeader.setBody(IOUtils.toByteArray(getPostDataInput()));
        }
        catch(IOException ex)
        {
            AppLogger.error("IO Exception while reading the post data Input stream");
        }
    }
}
