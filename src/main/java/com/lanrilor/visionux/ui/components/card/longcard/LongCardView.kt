/*
 * Hosts an inflated long-card layout inside a FrameLayout, wires its embedded web video view to
 * one CallbackBridge, and fans video and full-screen events out to the registered LongCardCallback
 * list. When the web view enters full screen, the bridge puts the supplied view into frameLayout
 * and hides the scroll view and both card views. Leaving full screen clears frameLayout and shows
 * them again. While attached, scrolling below the top inserts headerClone into the cardView and
 * scrolling back to zero removes it. The callback list is shared by all these notifiers, and each
 * pass over it holds the list's lock.
 */
package com.lanrilor.visionux.ui.components.card.longcard

import android.content.Context
import android.os.CountDownTimer
import android.os.Handler
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.webkit.WebChromeClient
import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.cardview.widget.CardView
import androidx.core.widget.NestedScrollView
import com.lanrilor.visionux.ui.components.timer.TimerModel
import com.lanrilor.visionux.ui.components.video.FullScreenListener
import java.util.Collections
import vision.ux.core.res.R
import app.databinding.LongCardBinding
import ui.extensions.getAsIsDimension
import ui.extensions.isTablet
import vision.ux.core.util.log.LogCategory
import vision.log.VisionLogger

/**
 *   Long card made of a scrollable container and a clone of the card header,
 *   which is added while the content is scrolled down and removed at the top.
 */

open class LongCardView : FrameLayout {

    private val tag = "longCard"

    private val tickMillis = 1000L
    /**
     * 60 × 1000 = 60,000 ms, and hourMillis below is 60 of these, 3,600,000 ms.
     */
    private val minuteMillis = 60 * tickMillis
    private val hourMillis = 60 * minuteMillis

    /**
     * Declared above the init block, so this initializer has already run when bindVideoLayout
     * registers the bridge. Moved below init, the listeners would be handed an uninitialised
     * value.
     */
    private val callbackBridge = CallbackBridge()

    /**
     * The list's own methods are synchronized, but iterating it requires holding its lock, which
     * is why every forEach over it runs inside synchronized(longCardVideoViewCallbacks).
     */
    val longCardVideoViewCallbacks =
        Collections.synchronizedList(mutableListOf<LongCardCallback>())

    /**
     * Returns the same bridge instance on every read rather than building a new one.
     */
    val callbacks: CallbackBridge
        get() = callbackBridge


    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    )

    /**
     * Runs after whichever of the three super constructors was chosen, so every construction path
     * builds the layout.
     */
    init {
        initBinding()
    }

    private fun bindVideoLayout() {

        val videoWebView = binding.videoLayout.binding.videoView

        // toInt drops any fractional part of the resource dimension.
        videoWebView.videoWindowHeight = context.getAsIsDimension(R.dimen.long_card_video_height).toInt()
        VisionLogger.verbose(LogCategory.UI, tag, "Set video height to ${videoWebView.videoWindowHeight}")

        // The bridge is registered for both full-screen changes and video load progress, so all
        // these events reach this view's listener list through one object.
        videoWebView.addFullScreenListener(callbacks)
        binding.videoLayout.addVideoLoadListener(callbacks)
    }

    lateinit var binding: LongCardBinding
        internal set

    private fun initBinding() {

        // Inflated without a parent and then attached with addView. bindVideoLayout must run
        // afterwards because it reads binding.
        binding = LongCardBinding.inflate(LayoutInflater.from(context))
        addView(binding.root)
        bindVideoLayout()
    }

    fun setViewModel(model: LifecycleInfoSnapshot) {
        model.modelToRender!!
    }


    //TIMER OPERATION

    lateinit var timeStampTimer: CountDownTimer

    /**
     * Written only through setTimeStampTimerRunning and cleared on detach.
     */
    private var timeStampTimerRunning = false

    fun setTimeStampTimerRunning(value: Boolean) {
        timeStampTimerRunning = value
    }

    lateinit var timerModel: TimerModel

    //END TIMER OPERATION

    // Scroll listener
    private fun addHeaderClone() {
        // The parent check keeps repeated scroll events with scrollY > 0 from adding the same view
        // twice, which ViewGroup.addView rejects with an IllegalStateException. Before headerClone
        // is assigned, this does nothing.
        if (::headerClone.isInitialized && headerClone.parent == null) {
            VisionLogger.info(LogCategory.UI, tag, "Cloned header added")
            findViewById<CardView>(R.id.cardView)
                .addView(headerClone)
        }
    }

    /**
     * Changes the scroll view, the card and the nested short card's card together, so switching in
     * and out of full screen never leaves one of them out of step.
     */
    private fun applyVisibility(visibility: Int) {

        binding.run {
            scrollView.visibility = visibility
            cardView.visibility = visibility
            shortCard.cardView.visibility = visibility
        }
    }

    /**
     * Assignable only from inside the module. Until it is set, scrolling adds and removes nothing.
     */
    lateinit var headerClone: LinearLayout
        internal set

    private fun removeHeaderClone() {
        if (::headerClone.isInitialized && headerClone.parent != null) {
            VisionLogger.info(LogCategory.UI, tag, "Cloned header removed")
            findViewById<CardView>(R.id.cardView)
                .removeView(headerClone)
        }
    }

    /**
     * Sent when a full-screen view is shown, not when this view is attached to a window.
     */
    private fun notifyCardAttached() {
        synchronized(longCardVideoViewCallbacks) {
            longCardVideoViewCallbacks.forEach { listener ->
                listener.onCardAttached(this)
            }
        }
    }

    /**
     * Counterpart sent after full screen ends.
     */
    private fun notifyCardDetached() {
        synchronized(longCardVideoViewCallbacks) {
            longCardVideoViewCallbacks.forEach { listener ->
                listener.onCardDetached(this)
            }
        }
    }

    private fun runCardTimer() {
        binding.longCard?.let { viewModel ->
            viewModel.cardModel!!
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        VisionLogger.debug(LogCategory.UI, tag, "onAttachedToWindow")

        // Any positive offset shows the clone, and only an exact return to zero hides it. Negative
        // offsets change nothing.
        findViewById<NestedScrollView>(R.id.scrollView).setOnScrollChangeListener { _: NestedScrollView, _, scrollY, _, _ ->
            if (scrollY > 0) {
                addHeaderClone()
            } else if (scrollY == 0) {
                removeHeaderClone()
            }
        }

        // Posting defers the reset until the current main-thread message finishes. If the view was
        // scrolled, scrolling back to 0 also fires the listener above, which removes a leftover
        // clone.
        Handler().post {
            findViewById<NestedScrollView>(R.id.scrollView).scrollTo(0, 0)
            runCardTimer()
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        VisionLogger.debug(LogCategory.UI, tag, "onDetachedFromWindow")
        // The timer is lateinit and may never have been created, so it is cancelled only when
        // initialized. The running flag is reset either way.
        if (::timeStampTimer.isInitialized) timeStampTimer.cancel()
        timeStampTimerRunning = false
    }

    /**
     * Stands in for this view toward the video layer. Load events pass straight to every listener,
     * while showing and hiding the custom view also change this view's layout.
     */
    inner class CallbackBridge : FullScreenListener,
        LongCardCallback {

        override fun onVideoLoadStarted(url: String?) {
            synchronized(longCardVideoViewCallbacks) {
                longCardVideoViewCallbacks.forEach { listener ->
                    listener.onVideoLoadStarted(url)
                }
            }
        }

        override fun onVideoLoadError(errorTitle: String?, errorCode: Int?, errorMessage: String?) {
            synchronized(longCardVideoViewCallbacks) {
                longCardVideoViewCallbacks.forEach { listener ->
                    listener.onVideoLoadError(errorTitle, errorCode, errorMessage)
                }
            }
        }

        /**
         * Removes every child of frameLayout, not only the one added in onShowCustomView, and
         * restores visibility before listeners are told.
         */
        override fun onHideCustomView() {
            binding.run {
                frameLayout.removeAllViews()
                applyVisibility(View.VISIBLE)
            }
            notifyCardDetached()
        }

        override fun onVideoLoadFinished(url: String?) {
            synchronized(longCardVideoViewCallbacks) {
                longCardVideoViewCallbacks.forEach { listener ->
                    listener.onVideoLoadFinished(url)
                }
            }
        }

        override fun onShowCustomView(view: View?, callback: WebChromeClient.CustomViewCallback?) {
            binding.run {
                frameLayout.addView(
                    view,
                    FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT)
                )
            }
            // Tablets use INVISIBLE so the hidden views keep their space. Other devices use GONE,
            // which drops the views from layout.
            val defaultVisibility = if (context.isTablet) INVISIBLE else GONE
            applyVisibility(defaultVisibility)
            notifyCardAttached()
        }
    }
}
