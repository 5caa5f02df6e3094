package com.lanrilor.feature

import java.util.concurrent.atomic.AtomicReference

/**
 * Represents a feature that can be enabled or disabled (or unavailable).
 *
 * @property id unique identifier of the feature
 * @property summary short description of the feature
 * @property channel release channel of the feature
 * @property defaultState is the state the state calculation starts from
 * @property stateChangeListener is invoked when the current state changes
 */
data class Feature(
  val id: String,
  val summary: String,
  val channel: FeatureChannel,
  val defaultState: FeatureState,
  private val stateChangeListener: ((String, StateValue) -> Unit)? = null,
  private val allowLocalEnablementChange: Boolean = true,
  val localEnablementListener: ((String, StateValue, Any) -> Unit)? = null
) {
  /**
   * Holds a copy of defaultState so later state changes never alter defaultState itself.
   */
  private val stateHolder: AtomicReference<FeatureState> = AtomicReference(defaultState.copy())

  val state: FeatureState
    get() = stateHolder.get()

  val isLocalEnablementAllowed: Boolean
    get() = allowLocalEnablementChange

  /**
   * The new value is always stored, but the listener fires only when it differs from the previous
   * state.
   */
  fun setState(value: FeatureState) {
    val current = stateHolder.get()
    val isChanged = value != current
    stateHolder.set(value)
    if (isChanged) {
      notifyStateChanged()
    }
  }

  private fun notifyStateChanged() {
    stateChangeListener?.invoke(id, state.value)
  }

}
