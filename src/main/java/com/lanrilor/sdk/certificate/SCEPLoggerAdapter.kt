/*
 * Forwards the SCEP library's logger calls to AppLogger, keeping the tag and choosing the
 * AppLogger method that matches the level and the shape of the arguments. SCEPCertificateFetcher
 * registers an instance with SCEPLoggerRegistry. Debug, error, info, verbose and warning each have
 * five overloads: plain message, one format argument, two format arguments, message with
 * throwable, and a vararg list.
 */
package com.lanrilor.sdk.certificate

import com.lanrilor.sdk.certificate.scep.logging.SCEPLogger
import com.lanrilor.util.AppLogger

class SCEPLoggerAdapter : SCEPLogger {

    override fun d(tag: String, message: String) {
        AppLogger.debugWithTag(tag, message)
    }

    /**
     * One format argument and the vararg overload both go to debugWithArg, while two arguments use
     * debugFormatted; the same split holds for every level below.
     */
    override fun d(tag: String, format: String, arg1: Any) {
        AppLogger.debugWithArg(tag, format, arg1)
    }

    override fun d(tag: String, format: String, arg1: Any, arg2: Any) {
        AppLogger.debugFormatted(tag, format, arg1, arg2)
    }

    /**
     * Kotlin prefers this overload over both the one-argument and the vararg ones when a single
     * Throwable follows the message, so it is logged as a throwable rather than used as a format
     * argument.
     */
    override fun d(tag: String, message: String, throwable: Throwable) {
        AppLogger.debugWithTagAndThrowable(tag, message, throwable)
    }

    override fun d(tag: String, format: String, vararg args: Any) {
        // The spread operator passes the array's elements as separate arguments instead of the
        // array itself as one argument.
        AppLogger.debugWithArg(tag, format, *args)
    }

    /**
     * Error overloads mirror the debug ones and route to AppLogger's error methods.
     */
    override fun e(tag: String, message: String) {
        AppLogger.errorWithTag(tag, message)
    }

    override fun e(tag: String, format: String, arg1: Any) {
        AppLogger.errorWithArg(tag, format, arg1)
    }

    override fun e(tag: String, format: String, arg1: Any, arg2: Any) {
        AppLogger.errorFormatted(tag, format, arg1, arg2)
    }

    override fun e(tag: String, message: String, throwable: Throwable) {
        AppLogger.errorWithTagAndThrowable(tag, message, throwable)
    }

    override fun e(tag: String, format: String, vararg args: Any) {
        AppLogger.errorWithArg(tag, format, *args)
    }

    override fun i(tag: String, message: String) {
        AppLogger.infoWithTag(tag, message)
    }

    override fun i(tag: String, format: String, arg1: Any) {
        AppLogger.infoWithArg(tag, format, arg1)
    }

    override fun i(tag: String, format: String, arg1: Any, arg2: Any) {
        AppLogger.infoFormatted(tag, format, arg1, arg2)
    }

    override fun i(tag: String, message: String, throwable: Throwable) {
        AppLogger.infoWithTagAndThrowable(tag, message, throwable)
    }

    override fun i(tag: String, format: String, vararg args: Any) {
        AppLogger.infoWithArg(tag, format, *args)
    }

    override fun v(tag: String, message: String) {
        AppLogger.verboseWithTag(tag, message)
    }

    override fun v(tag: String, format: String, arg1: Any) {
        AppLogger.verboseWithArg(tag, format, arg1)
    }

    override fun v(tag: String, format: String, arg1: Any, arg2: Any) {
        AppLogger.verboseFormatted(tag, format, arg1, arg2)
    }

    override fun v(tag: String, message: String, throwable: Throwable) {
        AppLogger.verboseWithTagAndThrowable(tag, message, throwable)
    }

    override fun v(tag: String, format: String, vararg args: Any) {
        AppLogger.verboseWithArg(tag, format, *args)
    }

    override fun w(tag: String, message: String) {
        AppLogger.warnWithTag(tag, message)
    }

    override fun w(tag: String, format: String, arg1: Any) {
        AppLogger.warnWithArg(tag, format, arg1)
    }

    override fun w(tag: String, format: String, arg1: Any, arg2: Any) {
        AppLogger.warnFormatted(tag, format, arg1, arg2)
    }

    override fun w(tag: String, message: String, throwable: Throwable) {
        AppLogger.warnWithTagAndThrowable(tag, message, throwable)
    }

    override fun w(tag: String, format: String, vararg args: Any) {
        AppLogger.warnWithArg(tag, format, *args)
    }


}
