package com.lanrilor.visionux.ui.components.cardactions

/**
 * States a card action can be in while it is executed.
 */
enum class CardActionState {
    /**
     * Idle state before or after any execution.
     */
    NONE,
    IN_PROGRESS,
    SUCCESS,
    FAILURE
}
