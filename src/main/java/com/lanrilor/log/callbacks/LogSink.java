package com.lanrilor.log.callbacks;

import com.lanrilor.log.LogAggregator;

/**
 * Supplies the aggregator that log output goes to, and whether logging is on.
 */
public interface LogSink
{
    /**
     * Returns the configured LogAggregator.
     *
     * @return the configured LogAggregator.
     */
    LogAggregator getLogger();

    /**
     * Is logging enabled?
     *
     * @return true if logging is enabled
     */
    boolean isEnabled();

}
