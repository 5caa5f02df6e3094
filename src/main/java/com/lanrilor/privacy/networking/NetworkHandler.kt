package com.lanrilor.privacy.networking

/**
 * A source of privacy web-clip content; listeners are kept per handler in ApiListenerRegistry.
 */
open class NetworkHandler {
    /**
     * A subclass with no overrides, for callers that need a plain instance.
     */
    class DefaultNetworkHandler : NetworkHandler()
}
