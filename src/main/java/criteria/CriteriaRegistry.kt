/*
 * Maps criteria IDs to checks and matches a key/value map when every key names a registered check
 * that accepts its value.
 */
package criteria

import java.util.HashMap

internal object CriteriaRegistry : CriteriaMatcher {
    private val criteriaMap: MutableMap<String, Criteria> = HashMap()

    init {
        register("rm.time", TimeCriteria())
    }

    override fun matches(data: Map<String, String>?): Boolean {
        // Null or empty data matches; a key with no registered check fails the whole map.
        return data?.all {
            find(it.key)?.matches(it.value) == true
        } ?: true
    }

    fun register(criteriaId: String, criteria: Criteria) {
        // The first registration for an ID wins; later ones are ignored.
        if (!criteriaMap.containsKey(criteriaId)) criteriaMap[criteriaId] = criteria
    }

    fun find(criteriaId: String): Criteria? {
        return criteriaMap[criteriaId]
    }
}
