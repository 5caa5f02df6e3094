package com.lanrilor.log

/**
 * String sink that also takes subscribers and an appender schema.
 */
interface LogAggregator : LogSink<String, String> {
    /** Told the path of each file that is rolled over. */
    var rolledFileListener: ((String) -> Unit)?
    var errorHandler: ((Throwable) -> Unit)?
    val isActive: Boolean
    fun start()
    fun updateSchema(schema: LogSchema)
    fun getFiles(request: LogSource): List<String>?
    fun discard(request: LogSource): Boolean
    fun addEntry(entry: String)

    fun subscribe(consumer: (String) -> Unit) {
        // Replaces any earlier listener; only one subscriber is kept.
        rolledFileListener = consumer
    }

    /**
     * Same as updateSchema.
     */
    fun setAppender(appender: LogSchema) = updateSchema(appender)

    override fun add(entry: String) = addEntry(entry)
    override fun query(source: LogSource): List<String>? = getFiles(source)
    override fun remove(query: LogSource): Boolean = discard(query)
    /**
     * Empty when no file falls between epoch 0 and now; a null list counts as empty.
     */
    override fun isEmpty(): Boolean = getFiles(LogSource.TimeRangeSource(0, System.currentTimeMillis())).isNullOrEmpty()
}
