package com.vmware.xsw.settings.diagnostics

/// <summary>
/// Static class for formatting stack traces.
/// </summary>
internal object StackTraceFormatter {

    /// <summary>
    /// Formats the specified exception and its stacktrace.
    /// </summary>
    fun format(e: Exception): String {
        // Output is the exception's toString line followed by one line per frame, each ending in
        // the platform line separator; causes are not included.
        val stringBuilder = StringBuilder()
        stringBuilder.append(e.toString()).append(System.lineSeparator())
        for (element in e.stackTrace) {
            stringBuilder.append(element).append(System.lineSeparator())
        }
        return stringBuilder.toString()
    }
}
