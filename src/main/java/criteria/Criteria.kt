package criteria

/**
 * Checks one criterion of a feature state config against its payload.
 */
interface Criteria {
    /**
     * payload is the value the config gives for this criterion.
     */
    fun matches(payload: String): Boolean
}
