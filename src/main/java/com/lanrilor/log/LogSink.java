/*
 * Store of log entries of type T, queried by a LogSource and returning results of type X.
 */
package com.lanrilor.log;

import java.util.List;

public interface LogSink<T, X> {
    void add(T entry);
    List<X> query(LogSource source);
    boolean remove(LogSource query);
    boolean isEmpty();
    void flush();
    void close();
}
