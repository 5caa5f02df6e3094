package com.lanrilor.visionux.ui.components.video

/**
 * Follows a video both in full screen and while it loads: page events arrive as video-load
 * events.
 */
interface FullScreenListener : VideoCallback, VideoEventListener {
    /**
     * Implementers override the onVideoLoad methods; the page events are only forwarded to them.
     */
    override fun onPageStarted(url: String?) = onVideoLoadStarted(url)

    override fun onPageFinished(url: String?) = onVideoLoadFinished(url)

    /**
     * The URL is passed as the errorTitle argument, and the description as errorMessage.
     */
    override fun onError(url: String?, errorCode: Int?, description: String?) =
        onVideoLoadError(url, errorCode, description)
}
