package com.lanrilor.privacy.ui

import com.lanrilor.privacy.networking.NetworkMarker
import kotlin.coroutines.Continuation

/**
 * Network callback that holds the [Continuation] of a suspendCoroutine block.
 */
class ContinuationCallback (private val continuation : Continuation<Boolean>) : NetworkMarker {

}
