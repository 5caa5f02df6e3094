/*
 * Holds a set of lifecycle events as bit flags. The create method always adds INITIALIZATION_ERROR
 * and FORCE_CLOSE_ALL to any events passed to it; includes tests membership, and equality and
 * hashing compare only the flag bits.
 */
package com.lanrilor.sdk.context.awsdkcontext.lifecycle

class DestroyPolicy private constructor(private val flags: Int) {
    companion object {
        @JvmStatic
        fun create(vararg events: Event): DestroyPolicy {
            // Initialization errors and force-close-all are always part of the policy.
            var flags = Event.INITIALIZATION_ERROR.value or
                Event.FORCE_CLOSE_ALL.value

            for (event in events) {
                flags = flags or event.value
            }

            return DestroyPolicy(flags)

        }
    }

    enum class Event(val value: Int) {
        INITIALIZATION_ERROR(1),
        SESSION_LOCK(2),
        FORCE_CLOSE_ALL(4)
    }


    fun includes(event: Event): Boolean {
        // Each event value is a distinct bit, so masking isolates it; for create(SESSION_LOCK),
        // flags is 1 or 4 or 2 = 7.
        return (flags and event.value) == event.value
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is DestroyPolicy) return false
        return flags == other.flags
    }

    override fun hashCode(): Int {
        return flags
    }
}
