/*
 * Inflates the short card layout into a frame, routes clicks on the embedded web video to the
 * bound model, and keeps the card's elapsed-time footer current. setViewModel stores the model in
 * the binding, starts the timer if none is running and passes a non-blank video URL to the video
 * layout. The timer restarts itself each cycle while the view is attached and a model is bound.
 * Detaching cancels it and clears timeStampTimerRunning, so the next attach or bind starts a new
 * one. Every constructor calls initView, so binding is set before any other member uses it.
 */
package com.lanrilor.visionux.ui.components.card.shortcard

import android.content.Context
import android.os.CountDownTimer
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import com.lanrilor.visionux.core.BR
import com.lanrilor.visionux.core.R
import app.databinding.ShortCardBinding
import ui.extensions.getAsIsDimension
import ui.extensions.getElapsedTime
import vision.log.VisionLogger
import com.lanrilor.visionux.ui.components.video.WebBasedVideoLayout
import com.lanrilor.visionux.ui.components.video.WebBasedVideoView

/**
 * Short Card is a UI element designed to provide small form factor
 * Key features:
 * 1. Provide card layout, with custom Video embedding option
 * 2. Elapsed time footer refreshed by a timer while attached
 */
class ShortCardView : FrameLayout {
    private val tag = "shortCard"
    lateinit var binding: ShortCardBinding
        internal set
    /**
     * These lengths pick the timer tick: a minute is 60000 ms and an hour is 3600000 ms.
     */
    private val secondMillis = 1000L
    private val minuteMillis = 60L * secondMillis
    private val hourMillis = 60L * minuteMillis


    constructor(context: Context) : super(context) {
        initView()
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        initView()
    }

    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(
        context,
        attrs,
        defStyle
    ) {
        initView()
    }

    /**
     * Only startTimeStampTimer assigns this, so code that cancels it must first check
     * isInitialized, as onDetachedFromWindow does.
     */
    lateinit var timeStampTimer: CountDownTimer
    /**
     * Keeps onAttachedToWindow and setViewModel from each starting a second timer.
     */
    var timeStampTimerRunning = false

    /**
     * Runs one timer cycle of two ticks, then onFinish starts a fresh cycle so the tick length is
     * re-chosen from the current age of the card. Does nothing until binding.shortCard is set.
     */
    private fun startTimeStampTimer() {
        val currentTime = System.currentTimeMillis()
        val model = binding.shortCard ?: return
        val deltaFromTimestamp = currentTime - model.timestamp

        // Refresh every minute during the first hour, hourly afterwards
        var timeTick = if (deltaFromTimestamp / hourMillis < 1) {
            minuteMillis
        } else {
            hourMillis
        }

        // The total is twice the tick, so a card on one-minute ticks runs a two-minute cycle
        // before onFinish.
        timeStampTimer = object : CountDownTimer(2 * timeTick, timeTick) {
            override fun onTick(millisUntilFinished: Long) {
                val shortCard = binding.shortCard
                // Updates stop once the view leaves the window or the binding loses its model.
                if (!isAttachedToWindow || shortCard == null) {
                    timeStampTimer.cancel()
                    timeStampTimerRunning = false
                } else {
                    shortCard.apply {
                        setFooter(context.getElapsedTime(timestamp))
                        // Notifies data binding that timeElapsed changed, so the bound footer
                        // reads the new value.
                        notifyPropertyChanged(BR.timeElapsed)
                    }
                }
            }

            override fun onFinish() {
                val shortCard = binding.shortCard
                if (!isAttachedToWindow || shortCard == null) {
                    timeStampTimer.cancel()
                    timeStampTimerRunning = false
                } else {
                    shortCard.apply {
                        setFooter(context.getElapsedTime(timestamp))
                        notifyPropertyChanged(BR.timeElapsed)
                    }
                    // Starting over re-chooses the tick, so a card that passes the one-hour mark
                    // switches to hourly updates on the next cycle.
                    startTimeStampTimer()
                }
            }

        }
        timeStampTimer.start()
        timeStampTimerRunning = true
    }

    private fun bindVideoClick(videoLayoutInShortCard: WebBasedVideoLayout) {
        // Taps on the video go through the model's onCardClick, so they are subject to its
        // isExpanded check.
        videoLayoutInShortCard.setClickInterceptor {
            val shortCard = binding.shortCard
            shortCard?.onCardClick()
        }
    }

    private fun initView() {
        // The layout is inflated without a parent and then added, so the binding root becomes a
        // child of this frame.
        binding = ShortCardBinding.inflate(LayoutInflater.from(context))
        addView(binding.root)
        val videoLayout = binding.videoLayout
        bindVideoClick(videoLayout)
        configureVideoView(videoLayout.binding.videoView)
    }

    fun configureVideoView(videoView: WebBasedVideoView) {
        // Sets the web video window height from the short_card_video_height dimension.
        val d = context.getAsIsDimension(R.dimen.short_card_video_height)
        videoView.videoWindowHeight = d.toInt()
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        if (!timeStampTimerRunning) {
            startTimeStampTimer()
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        VisionLogger.log(tag, "onDetachedFromWindow")
        // No timer exists if this view was never attached or bound, so it is checked before
        // cancelling.
        if (::timeStampTimer.isInitialized)
            timeStampTimer.cancel()
        timeStampTimerRunning = false
    }

    fun setViewModel(model: ShortCardModel) {
        binding.shortCard = model
        // Pushes the new model into the views immediately rather than waiting for the next frame.
        binding.executePendingBindings()
        // A recycled view keeps its running timer, which reads binding.shortCard on each tick and
        // so picks up the new model.
        if (!timeStampTimerRunning) {
            startTimeStampTimer()
        }
        // A blank or empty URL skips setVideoUrl entirely.
        if (model.videoUrl.isBlank().not())
            binding.videoLayout.setVideoUrl(model.videoUrl)
    }
}
