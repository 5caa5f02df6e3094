/*
 * Pairs an EMM State with an allowed flag, which is false unless given.
 */
package com.lanrilor.sdk.emm

data class AppEMMStatus(val status: State, val isAllowed: Boolean = false)
