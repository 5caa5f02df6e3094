/*
 * Passes an entry only when its priority is at least level; with the default of 5, priorities 5
 * and higher pass.
 */
package com.lanrilor.log

open class LogFilter(open var level: Int = 5) : AggregationFilter {

    override fun accept(priority: Int, tag: String, msg: String, throwable: Throwable?): Boolean {
        return priority >= level
    }
}
