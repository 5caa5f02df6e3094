package criteria

/**
 * Checks a config's criteria, criterion id to payload.
 */
interface CriteriaMatcher {
    /**
     * data may be null. Its keys are criterion ids and its values are their payloads.
     */
    fun matches(data: Map<String, String>?): Boolean
}
