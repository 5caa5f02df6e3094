/*
 * Hosts the timer layout bound to a TimerModel and tracks an integer lifecycle state. setViewModel
 * binds the model and marks the view initialized. cancel acts only when the state equals the
 * running value. It then stops the assigned CountDownTimer if there is one, records the
 * cancellation and calls each listener's onCancel. Detaching from the window goes through cancel,
 * so a running timer is stopped when the view leaves the window.
 */
package com.lanrilor.visionux.ui.components.timer

import android.content.Context
import android.os.CountDownTimer
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import app.databinding.TimerBinding
import vision.log.VisionLog

private const val STATE_CREATED = 0
private const val STATE_INITIALIZED = 1
private const val STATE_RUNNING = 2
private const val STATE_CANCELLED = 3
private const val STATE_STOPPED = 4

/**
 * A [FrameLayout] capable of displaying a [TimerModel].
 */
class TimerProgress @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : FrameLayout(context, attrs, defStyle) {

    lateinit var binding: TimerBinding
        internal set
    lateinit var timer: CountDownTimer
    private val listeners = ArrayList<TimerListener>()
    private val logTag = "Timer"

    // Timer State
    var state = STATE_CREATED
    private val tickInterval: Long = 1000

    interface TimerListener {
        fun onCancel()
    }

    init {
        initBinding()
    }

    private fun initBinding() {
        binding = TimerBinding.inflate(LayoutInflater.from(context))
        addView(binding.root)
    }

    /**
     * Cancels the timer (if it was set) while it is running.
     * Alerts any listener that the timer was cancelled.
     */
    fun cancel() {
        // Any other state, including one already cancelled, is only logged, so repeated calls
        // notify listeners once.
        if (state != STATE_RUNNING) {
            VisionLog.info(logTag, "Cannot cancel timer. Current status: ${getStateName()}")
            return
        }
        // timer is a public lateinit; the check avoids an exception when the state was set to
        // running without a timer assigned.
        if (this::timer.isInitialized) {
            timer.cancel()
        }
        // The state is updated before listeners run, so a listener that calls cancel again hits
        // the early return.
        state = STATE_CANCELLED
        listeners.forEach {
            it.onCancel()
        }
    }

    /**
     * Falls back to Unknown because state is a public Int that can hold any value.
     */
    internal fun getStateName(): String {
        return when (state) {
            STATE_CREATED -> "Created"
            STATE_INITIALIZED -> "Initialized"
            STATE_RUNNING -> "Running"
            STATE_CANCELLED -> "Canceled"
            STATE_STOPPED -> "Stopped"
            else -> "Unknown"
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        cancel()
    }

    /**
     * A way to set the new [TimerModel] state to displayed in the [TimerProgress].
     */
    fun setViewModel(viewModel: TimerModel) {
        binding.setTimer(viewModel)
        binding.executePendingBindings()
        state = STATE_INITIALIZED
    }
}
