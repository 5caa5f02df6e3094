/*
 * Signals an unsupported device state, with the state's enum name as the message.
 */
package com.lanrilor.sdk.context

class UnsupportedDeviceStateException(cause: State): SDKContextException(cause.name) {
    enum class State {
        DIRECT_BOOT
    }
}
