/*
 * Base for POST requests: subclasses supply the body and content type, onPreSend asks the shared
 * message helper whether this concrete class may be sent, and the signature covers both the body
 * bytes and the content type.
 */
package com.lanrilor.net;

import com.lanrilor.util.AppLogger;
import com.lanrilor.util.IOUtils;

import java.io.IOException;

@SuppressWarnings({"unused", "WeakerAccess", "EmptyMethod"})
public abstract class HttpPostMessage extends BaseMessage
{
    public HttpPostMessage(String url) {
        super(url);
    }

    @Override
    protected String getRequestMethod()
    {
        return "POST";
    }

    @Override
    protected boolean onPreSend()
    {
        return MessageHelperHolder.INSTANCE.getMessageHelper().accepts(this.getClass());
    }

    // Still abstract, so every concrete POST message must implement it despite the deprecation.
    @Override
    @Deprecated
    public abstract byte[] getPostData() ;

    @Override
    public abstract String getContentType();

    @Override
    protected void setHMACRequestBody()
    {
        try
        {
            // Unlike GET, passes the content type, so it enters the signature and the content-type
            // header; on IOException the error is logged and the previous body and content type
            // stay.
            mHMACHeader.setBodyWithType(IOUtils.toByteArray(getPostDataInput()), getContentType());
        }
        catch(IOException ex)
        {
            AppLogger.error("IO Exception while reading the post data Input stream");
        }
    }
}
