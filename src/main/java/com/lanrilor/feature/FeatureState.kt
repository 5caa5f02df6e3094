package com.lanrilor.feature

/**
 * Represents a feature and its state value and properties.
 */
public data class FeatureState(
    /**
     * Returns the value of the feature state.
     */
    val value: StateValue,

    /**
     * Returns all properties related to the feature.
     */
    val properties: Map<String, Any> = emptyMap(),

    /**
     * Returns the expiration time of the current state.
     */
    val expireTime: Long = 0
) {
    /**
     * Feature State Builder.
     * Can be constructed from existing [FeatureState] instances.
     */
    public class Builder {
        /** Store the desired value.  */
        var value: StateValue = StateValue.UNAVAILABLE

        /** Store the desired properties.  */
        private val properties: MutableMap<String, Any> = LinkedHashMap()

        /** Store the desired expiration time.  */
        var expireTime: Long = 0

        /** Reset the properties bundle.  */
        fun clearProperties() {
            // Only the properties are reset; value and expireTime keep their current settings.
            properties.clear()
        }

        /** Add all properties in the map to the current bundle.  */
        fun putProperties(properties: Map<String, Any>) {
            // Entries with the same key are overwritten by the incoming map.
            this.properties.putAll(properties)
        }

        /**
         * Return a state based on the set fields.
         */
        fun build(): FeatureState {
            // A copy of the builder's map is passed in, so later changes made through this builder
            // do not show up in states it already built.
            return FeatureState(value, LinkedHashMap(properties), expireTime)
        }
    }

    /**
     * Create a new builder based on the active state.
     */
    fun toBuilder(): Builder {
        return Builder().apply {
            value = this@FeatureState.value
            expireTime = this@FeatureState.expireTime
            // Properties are copied into the builder's map, so editing the builder does not change
            // this state's map.
            putProperties(this@FeatureState.properties)
        }
    }

    /** The state is considered enabled.  */
    val isEnabled: Boolean
        get() = value == StateValue.ENABLED

    override fun toString(): String {
        return "State(value=$value, properties=$properties, expire=$expireTime)"
    }
}
