package com.lanrilor.feature

/**
 * Value of a feature's state.
 */
enum class StateValue {
    ENABLED,
    DISABLED,
    UNAVAILABLE
}
