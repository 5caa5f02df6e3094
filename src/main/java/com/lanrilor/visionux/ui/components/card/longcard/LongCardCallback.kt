/*
 * Extends VideoCallback with card attach and detach hooks whose empty defaults make overriding
 * them optional.
 */
package com.lanrilor.visionux.ui.components.card.longcard

import com.lanrilor.visionux.ui.components.video.VideoCallback

interface LongCardCallback : VideoCallback {

    fun onCardDetached(longCardView: LongCardView, ) {}
    fun onCardAttached(longCardView: LongCardView, ) {}
}
