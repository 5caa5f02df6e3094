/*
 * Decides a time condition from a JSON payload shaped like the sample below: matches decodes it
 * into the shared descriptor field and returns TimeEvaluator's verdict on its five fields. Any
 * decode failure makes the result false without calling the evaluator.
 */
package criteria

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.Json
import util.TimeEvaluator

/**
{
    "from_date": 1544584487854,
    "to_date": 1550368487854,
    "start_time": 48600000,
    "end_time": 52200000,
    "day_of_week": [
        1,
        2
    ]
}
 */
internal class TimeCriteria : Criteria {
    private var descriptor: TimeDescriptor? = null
    override fun matches(payload: String): Boolean {
        return if (parse(payload)) {
            TimeEvaluator.evaluate(
                descriptor?.from_date,
                descriptor?.to_date,
                descriptor?.start_time,
                descriptor?.end_time,
                descriptor?.day_of_week
            )
        } else {
            false
        }
    }

    @Synchronized
    fun parse(payload: String): Boolean {
        return try {
            // With default Json settings, unknown keys or wrong value types throw, so such
            // payloads yield false.
            descriptor = Json.decodeFromString(TimeDescriptor.serializer(), payload)
            true
        } catch (e: Exception) {
            false
        }
    }

    /**
     * Every field defaults to null, so omitted keys reach TimeEvaluator as null.
     */
    @Serializable
    data class TimeDescriptor(
        val from_date: Long? = null,
        val to_date: Long? = null,
        val start_time: Int? = null,
        val end_time: Int? = null,
        val day_of_week: List<Int>? = null
    ) {
        override fun toString(): String {
            return "TimeDescriptor(from_date=$from_date, to_date=$to_date, start_time=$start_time, end_time=$end_time, day_of_week=$day_of_week)"
        }
    }
}
