/*
 * Holds the shared block UI that AndroidWorkHoursAccessController sets when it is built, and
 * exposes it read-only.
 */
@file:JvmName("AndroidWorkHoursAccessControllerKt")

package com.vmware.ws1.wha

import com.vmware.ws1.wha.ui.BlockUI
import com.vmware.ws1.wha.ui.BlockUIPresenter

/**
 * Stays null until an AndroidWorkHoursAccessController is constructed, and each new controller
 * replaces it.
 */
internal var blocker: BlockUI? = null

val defaultBlockUI: BlockUI?
    get() = blocker

/**
 * Null both when no blocker is set and when the blocker does not implement BlockUIPresenter.
 */
val defaultPresenter: BlockUIPresenter?
    get() = blocker as? BlockUIPresenter
