/*
 * Grace period of 30 × 60 × 1000 = 1,800,000 milliseconds, or thirty minutes.
 */
package com.vmware.ws1.wha.model

const val OUT_SYNC_GRACE_PERIOD_MS = 30 * 60 * 1000
