package com.lanrilor.visionux.ui.components.cardactions

/**
 * The actions a card offers.
 */
data class CardActions(val items: List<CardActionType> = emptyList())
