package com.lanrilor.visionux.ui.components.timer

import androidx.databinding.BaseObservable

/**
 * What a timer shows: its whole duration and the time left, in milliseconds.
 */
open class TimerModel(var durationMillis: Long = 0, var remainingMillis: Long = 0) : BaseObservable()
