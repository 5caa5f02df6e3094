package com.lanrilor.visionux.ui.components.viewmodel

import androidx.databinding.BaseObservable

/**
 * The content a card model carries.
 */
open class CardViewModel : BaseObservable()
