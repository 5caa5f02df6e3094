package com.lanrilor.visionux.ui.components.card.longcard

/**
 * The long card to render at one point of the card's life.
 */
class LifecycleInfoSnapshot(var modelToRender: LongCardModel? = null)
