/*
 * Adapts a log sender to the LogTransmitter listener contract: each accepted request goes to send
 * with its path, and the end of a transmission triggers flush.
 */
package com.lanrilor.log.callbacks;

import com.lanrilor.log.LogRequest;
import com.lanrilor.log.LogTransmitter;
import com.lanrilor.sdk.LanriLorSDKException;

public interface LogCallback extends LogTransmitter.LogRequestListener
{
    /**
     * A false return and a thrown LanriLorSDKException are separate outcomes.
     */
    boolean send(String endPoint, LogRequest logRequest) throws LanriLorSDKException;

    void onError(Throwable throwable);

    void flush();

    @Override
    default boolean accept(String path, LogRequest logRequest) throws LanriLorSDKException {
        return send(path, logRequest);
    }

    @Override
    default void onComplete() {
        flush();
    }

}
