/*
 * Wraps a WebBasedVideoView together with a thumbnail, an overlay icon and a play icon, and
 * installs a WebViewClient on the video view. Each page load clears an error flag on start and
 * sets it if a resource error is reported. On finish it either reveals the web view or falls back
 * to the thumbnail, hiding the overlay icon in both cases. Start, finish and error events are then
 * passed to every registered VideoEventListener while the list's lock is held. Every navigation
 * away from the loaded page is refused, and a short toast is shown instead.
 */
package com.lanrilor.visionux.ui.components.video

import android.annotation.TargetApi
import android.content.Context
import android.graphics.Bitmap
import android.os.Build
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.FrameLayout
import android.widget.Toast
import app.resources.PluralsRes
import app.databinding.VideoBinding
import vision.log.VisionLog
import java.util.Collections

/**
 * Custom layout meant to wrap a WebBasedVideoView. It handles notifying its subscribers if the video
 * was able to load correctly.
 */
class WebBasedVideoLayout @JvmOverloads constructor(
    context: Context,
    attributeSet: AttributeSet? = null,
    defStyle: Int = 0
) : FrameLayout(context, attributeSet, defStyle) {

    private val TAG = "WebBasedVideoLayout"
    lateinit var binding: VideoBinding
        private set
    /**
     * A synchronized list lets listeners be added from any thread. Iterating it still needs the
     * explicit lock taken in the notify methods.
     */
    val videoLoadListeners: MutableList<VideoEventListener> =
            Collections.synchronizedList(mutableListOf<VideoEventListener>())

    init {
        initBinding(context)
    }

    /**
     * setupWebViewClient must run after binding is assigned, because the client reads binding in
     * its callbacks.
     */
    private fun initBinding(context: Context) {
        binding = VideoBinding.inflate(LayoutInflater.from(context))
        addView(binding.root)
        setupWebViewClient()
    }

    fun addVideoLoadListener(listener: VideoEventListener): Boolean {
        return videoLoadListeners.add(listener)
    }

    /**
     * Passing null clears the click handler but leaves the play icon visible.
     */
    fun setClickInterceptor(clickListener: OnClickListener?) {
        binding.playIcon.visibility = View.VISIBLE
        binding.playIcon.setOnClickListener(clickListener)
    }

    /**
     * Starting the load drives the onPageStarted and onPageFinished callbacks set up below.
     */
    fun setVideoUrl(url: String) {
        binding.videoView.loadVideo(url)
    }

    private fun setupWebViewClient() {
        binding.videoView.webViewClient = object : WebViewClient() {

            // Cleared when a page starts loading and set when that load reports an error.
            private var hasError = false

            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
                // hasError reflects only errors reported since the last onPageStarted.
                if (!hasError) {
                    VisionLog.debug(TAG, "Video rendered fine. Showing webView")
                    binding.overlayIcon.visibility = View.GONE
                    binding.thumbnail.visibility = View.GONE
                    binding.videoView.visibility = View.VISIBLE
                } else {
                    VisionLog.debug(TAG, "Error loading video. Showing error placeHolder")
                    binding.thumbnail.visibility = View.VISIBLE
                    binding.videoView.visibility = View.GONE
                    binding.overlayIcon.visibility = View.GONE
                }
                VisionLog.debug(TAG, "finished loading page $url")

                // Listeners are notified after the visibility changes, so they observe the final
                // layout.
                notifyPageFinished(url)
            }

            override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                super.onPageStarted(view, url, favicon)
                hasError = false
                VisionLog.debug(TAG, "started loading page $url")

                notifyPageStarted(url)
            }

            @TargetApi(23)
            override fun onReceivedError(
                view: WebView?,
                request: WebResourceRequest?,
                error: WebResourceError?
            ) {
                super.onReceivedError(view, request, error)
                // The WebResourceError getters need API 23. On older devices hasError stays false,
                // so every finished load shows the web view.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    VisionLog.error(
                        TAG, "error with code ${error?.errorCode}, "
                            + "and description ${error?.description} " +
                            "attempting to load ${request?.url}"
                    )
                    // This overload fires for any resource the page requests, not only the main
                    // document. A failed subresource therefore also switches to the thumbnail.
                    hasError = true
                    notifyError(request?.url?.toString(), error?.errorCode, error?.description?.toString())
                }
            }

            @TargetApi(24)
            override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
                // block navigation to any other URL
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    VisionLog.verbose(TAG, "Blocking user from redirecting to another URL")
                    Toast.makeText(context, PluralsRes.ITEMS_FEW, Toast.LENGTH_SHORT).show()
                }
                // Returning true cancels the navigation, so the web view stays on the video page.
                return true
            }

            // Older platforms call this deprecated overload instead. The opposite SDK checks in
            // the two overloads keep the toast to one per blocked navigation.
            @Suppress("DEPRECATION")
            override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
                // block navigation to any other URL if API below N
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                    VisionLog.verbose(TAG, "Blocking user from redirecting to another URL")
                    Toast.makeText(context, PluralsRes.ITEMS_FEW, Toast.LENGTH_SHORT).show()
                }
                return true
            }

            private fun notifyPageFinished(url: String?) {
                // Holding the list lock keeps a concurrent add from breaking the iteration while
                // each listener is called.
                synchronized(videoLoadListeners) {
                    videoLoadListeners.forEach {
                        it.onPageFinished(url)
                    }
                }
            }

            private fun notifyPageStarted(url: String?) {
                synchronized(videoLoadListeners) {
                    videoLoadListeners.forEach {
                        it.onPageStarted(url)
                    }
                }
            }

            private fun notifyError(url: String?, errorCode: Int?, description: String?) {
                synchronized(videoLoadListeners) {
                    videoLoadListeners.forEach {
                        it.onError(url, errorCode, description)
                    }
                }
            }
        }
    }
}
