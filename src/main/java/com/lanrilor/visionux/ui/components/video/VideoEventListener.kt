package com.lanrilor.visionux.ui.components.video

/**
 * Told by WebBasedVideoLayout as its page starts, finishes or fails to load.
 */
interface VideoEventListener {
    /**
     * No default bodies: each implementer must handle all three events, which FullScreenListener
     * does by forwarding.
     */
    fun onPageStarted(url: String?)

    fun onPageFinished(url: String?)

    fun onError(url: String?, errorCode: Int?, description: String?)
}
