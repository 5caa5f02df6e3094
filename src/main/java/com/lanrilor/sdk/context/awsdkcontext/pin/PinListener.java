package com.lanrilor.sdk.context.awsdkcontext.pin;

/**
 * Listener of the PIN that the data model holds (SDKDataModel.setPinListener).
 */
public interface PinListener {
}
