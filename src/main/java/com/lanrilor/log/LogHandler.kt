/*
 * LogWriter that checks each entry against the filter, formats accepted entries into T with the
 * template, and adds the result to the sink. With no sink, accepted entries are dropped without
 * formatting. With a sink but no template, or a template that returns null, write throws.
 */
package com.lanrilor.log

abstract class LogHandler<T, X> private constructor(
    private var template: LogTemplate<out T>?,
    private var aggregator: LogSink<in T, out X>?,
    private var filter: AggregationFilter
) : LogWriter {

    constructor(filter: AggregationFilter) : this(null, null, filter)
    constructor(filter: AggregationFilter,
        template: LogTemplate<out T>,
        aggregator: LogSink<in T, out X>
    ) : this(template, aggregator, filter)


    fun getAggregator(): LogSink<T, X>? {
        // Unchecked cast that drops the variance projections from the stored sink type.
        @Suppress("UNCHECKED_CAST")
        return aggregator as LogSink<T, X>?
    }

    fun getFilter(): AggregationFilter {
        return filter
    }

    override fun write(level: Int, tag: String, msg: String, throwable: Throwable?) {
        // The filter runs first, so rejected entries are never formatted.
        if (filter.accept(level, tag, msg, throwable)) {
            aggregator?.let { aggregator ->
                val template = template
                val data: T? = template?.format(level, tag, msg, throwable)
                if (data!=null ) {
                    aggregator.add(data)
                } else {
                    throw IllegalStateException("A [Template] instance is must be set with the current [Aggregator]")
                }
            }
        }
    }

}
