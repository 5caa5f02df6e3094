package sdk.core.environment

/**
 * Whether the SDK runs under a test harness, which keeps its Room database in memory. Off unless
 * the harness turns it on.
 */
object TestEnvironment {
    /**
     * Volatile, so a value set on one thread is seen by all others.
     */
    @Volatile
    @JvmStatic
    var testMode = false

    @JvmStatic
    fun isInTestMode(): Boolean = testMode
}
