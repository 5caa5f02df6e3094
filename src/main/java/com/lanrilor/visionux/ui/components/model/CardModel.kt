/*
 * Abstract observable card model whose properties are all final vals initialised to 0, null or
 * false and set by no constructor, so every instance reports those defaults. As a BaseObservable
 * it can notify data-binding observers, though nothing here calls notifyPropertyChanged.
 */
package com.lanrilor.visionux.ui.components.model

import androidx.databinding.BaseObservable
import com.lanrilor.visionux.ui.components.cardactions.CardActions
import com.lanrilor.visionux.ui.components.viewmodel.CardViewModel
import java.util.LinkedHashMap

abstract class CardModel : BaseObservable() {

    val timestamp: Long = 0
    val position: Int = 0
    val title: String? = null
    val subtitle: String? = null
    val description: String? = null
    val header: String? = null
    val footer: String? = null

    val content : CardViewModel? = null

    val tags: List<String>? = null
    val extras: LinkedHashMap<String, String>? = null

    val actions: CardActions? = null

    val isExpanded: Boolean = false

    val isPrimary: Boolean = false

    // The value is not stored.
    fun setFooter(text: String) {
    }

    val isDismissible: Boolean = false
}
