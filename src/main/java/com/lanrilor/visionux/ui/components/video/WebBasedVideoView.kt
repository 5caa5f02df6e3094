/*
 * WebView that enables JavaScript and applies the WebViewPatcher fix on construction, remembering
 * whether it succeeded. It loads videos as an HTML iframe snippet produced by IFrameBuilder. Its
 * Chrome client refuses new windows once the fix is reported as applied. It also forwards entering
 * and leaving full screen to every registered VideoCallback while holding the list's lock.
 */
package com.lanrilor.visionux.ui.components.video

import android.annotation.SuppressLint
import android.content.Context
import android.os.Message
import android.util.AttributeSet
import android.view.View
import android.webkit.WebChromeClient
import android.webkit.WebView
import com.lanrilor.visionux.ui.components.security.WebViewPatcher
import vision.log.VisionLog
import java.util.Collections

/**
 * Custom web view meant to be embedded in a layout and provides an interface for watching videos
 * embedded in an iframe.
 */
@SuppressLint("SetJavaScriptEnabled")
class WebBasedVideoView @JvmOverloads constructor(
    ctx: Context,
    attributes: AttributeSet? = null,
    defStyle: Int = 0
) : WebView(ctx, attributes, defStyle) {

    private val TAG = "WbBsdVidVw"
    /**
     * Synchronized so listeners can be added from any thread; the notify methods lock it while
     * iterating.
     */
    val fullScreenListeners = Collections.synchronizedList(mutableListOf<VideoCallback>())
    /**
     * Read on every loadVideo call and passed to the builder, so set it before loading a video.
     */
    var videoWindowHeight = -1
    /**
     * Internal and mutable, so code in the same module can swap the builder or the patcher after
     * construction.
     */
    internal var iFrameBuilder: IFrameBuilder
    internal var uxssVulnerabilityHandler: WebViewPatcher
    var isUxssVulnerabilityHandled: Boolean = false
        internal set

    init {
        this.iFrameBuilder = IFrameBuilder()
        this.uxssVulnerabilityHandler = WebViewPatcher()

        settings.javaScriptEnabled = true
        // Computed once here; onCreateWindow reads the stored result each time it runs.
        this.isUxssVulnerabilityHandled =
            uxssVulnerabilityHandler.applySecurityFix(context, this)
        setupChromeClient()
    }

    /**
     * Add a listener that is notified when the video enters and exits full screen.
     */
    fun addFullScreenListener(listener: VideoCallback): Boolean {
        return fullScreenListeners.add(listener)
    }

    /**
     * Handle Video window onShowCustomView (entering full screen) and onHideCustomView (exiting
     * full screen).
     */
    private fun setupChromeClient() {
        webChromeClient = object : WebChromeClient() {
            override fun onCreateWindow(
                view: WebView?,
                isDialog: Boolean,
                isUserGesture: Boolean,
                resultMsg: Message?
            ): Boolean {
                if (isUxssVulnerabilityHandled) {
                    VisionLog.verbose(
                        TAG,
                        "onCreateWindow called but returning false because a the uxss security issue was handled"
                    )
                    // Returning false tells the WebView that no window was created, so the request
                    // is dropped.
                    return false
                }
                return super.onCreateWindow(view, isDialog, isUserGesture, resultMsg)
            }

            // super is not called, so leaving full screen is handled entirely by the listeners.
            override fun onHideCustomView() {
                VisionLog.verbose(
                    TAG,
                    "video view exiting full screen"
                )

                notifyHideCustomView()
            }

            override fun onShowCustomView(view: View?, callback: CustomViewCallback?) {
                VisionLog.verbose(
                    TAG,
                    "video view entering full screen"
                )
                // The view and callback are passed through unchanged. A listener can then show the
                // full-screen view and later call the callback's onCustomViewHidden to leave full
                // screen.
                notifyShowCustomView(view, callback)
            }
        }
    }

    /**
     * Loads the html snippet that embeds the video at [url].
     */
    fun loadVideo(url: String) {
        // Each call replaces the current content with a newly built snippet for the given URL.
        loadData(iFrameBuilder.build(url, videoWindowHeight), "text/html", "UTF-8")
        VisionLog.verbose(
            TAG,
            "loaded web based video view"
        )
    }

    private fun notifyShowCustomView(view: View?, callback: WebChromeClient.CustomViewCallback?) {
        // Holding the lock keeps a concurrent add from breaking the iteration.
        synchronized(fullScreenListeners) {
            fullScreenListeners.forEach {
                it.onShowCustomView(view, callback)
            }
        }
    }

    private fun notifyHideCustomView() {
        synchronized(fullScreenListeners) {
            fullScreenListeners.forEach {
                it.onHideCustomView()
            }
        }
    }
}
