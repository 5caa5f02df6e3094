/*
 * Shared timing constant for the scheduler.
 */
@file:JvmName("RecurrentSchedulerKt")

package com.vmware.ws1.wha

/**
 * 60 × 1000 ms, which is one minute.
 */
internal const val ONE_MINUTE_IN_MS: Long = 60 * 1000
