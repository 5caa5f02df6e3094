package com.lanrilor.visionux.ui.components.video

import android.view.View
import android.webkit.WebChromeClient

/**
 * Told when a video view enters or leaves full screen and when its video loads; every method
 * does nothing unless overridden.
 */
interface VideoCallback {
    /**
     * The callback is the one WebChromeClient hands over; calling onCustomViewHidden on it ends
     * full screen.
     */
    fun onShowCustomView(view: View?, callback: WebChromeClient.CustomViewCallback?) {}

    fun onHideCustomView() {}

    fun onVideoLoadStarted(url: String?) {}

    fun onVideoLoadFinished(url: String?) {}

    /**
     * FullScreenListener passes the failing URL as errorTitle.
     */
    fun onVideoLoadError(errorTitle: String?, errorCode: Int?, errorMessage: String?) {}
}
