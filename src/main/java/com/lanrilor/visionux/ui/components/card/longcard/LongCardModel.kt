package com.lanrilor.visionux.ui.components.card.longcard

import androidx.databinding.BaseObservable
import com.lanrilor.visionux.ui.components.model.CardModel

/**
 * What a long card binds: the card it shows.
 */
open class LongCardModel(var cardModel: CardModel? = null) : BaseObservable()
