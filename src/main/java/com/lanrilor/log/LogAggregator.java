package com.lanrilor.log;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * String sink that also takes subscribers and an appender schema.
 */
public interface LogAggregator extends LogSink<String, String> {
    void subscribe(Function1<? super String, Unit> consumer);
    void setAppender(LogSchema appender);
}
