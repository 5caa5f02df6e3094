package com.lanrilor.sdk.context.awsdkcontext.lifecycle

/**
 * Callers pass the triggering event so implementations can react per DestroyPolicy.Event.
 */
internal interface DestroyListener {
    /**
     * Called when the SDK context is destroyed for the given event.
     */
    fun onDestroy(event: DestroyPolicy.Event)
}
