package com.lanrilor.log.callbacks;

import com.lanrilor.log.LogRequest;
import com.lanrilor.sdk.LanriLorSDKException;

/**
 * Delivery hooks for log requests: send, error reporting, and flush.
 */
public interface LogCallback
{
    /**
     * A false return and a thrown LanriLorSDKException are separate outcomes.
     */
    boolean send(String endPoint, LogRequest logRequest) throws LanriLorSDKException;

    void onError(Throwable throwable);

    void flush();

}
