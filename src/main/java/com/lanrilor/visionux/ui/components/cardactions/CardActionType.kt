package com.lanrilor.visionux.ui.components.cardactions

/**
 * Types of interactions available on a card.
 */
enum class CardActionType {
    /**
     * Main tap action on the card.
     */
    PRIMARY_ACTION,
    SECONDARY_ACTION,
    BOTTOM_SHEET
}
