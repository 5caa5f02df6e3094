/*
 * Extension that renders a throwable's full stack trace, causes included, as a string; Java sees
 * it as the static method ThrowableFormatter.stackTraceOf.
 */
@file:JvmName("ThrowableFormatter")

package com.lanrilor.log

import java.io.PrintWriter
import java.io.StringWriter
import java.net.UnknownHostException

/**
 * Returns an empty string when the cause chain contains an [UnknownHostException].
 */
@JvmName("stackTraceOf")
fun Throwable.getStackTraceString(): String {
    var current: Throwable? = this
    // Walks the cause chain from this throwable down to the last cause.
    do {
        if (current is UnknownHostException)
            return ""
        else
            current = current?.cause
    } while (current != null)

    val stringWriter = StringWriter()
    val printWriter = PrintWriter(stringWriter)
    // The trace goes to an in-memory writer, which is flushed and closed before the text is read.
    printStackTrace(printWriter)
    printWriter.flush()
    printWriter.close()
    return stringWriter.toString()
}
