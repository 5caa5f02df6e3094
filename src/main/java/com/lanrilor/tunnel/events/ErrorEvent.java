/*
 * Event carrying one TunnelEventsContract error code, fixed at construction and read back with
 * getErrorCode.
 */
package com.lanrilor.tunnel.events;

import com.lanrilor.tunnel.client.fsm.TunnelEventsContract;

public class ErrorEvent {

    private TunnelEventsContract.ErrorCode errorCode;

    public ErrorEvent(TunnelEventsContract.ErrorCode errorCode) {
        this.errorCode = errorCode;
    }

    public TunnelEventsContract.ErrorCode getErrorCode() {
        return errorCode;
    }
}
