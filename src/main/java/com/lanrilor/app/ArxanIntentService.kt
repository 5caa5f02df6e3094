/*
 * Runs a start-up check as background work. onHandleWork ignores the contents of the intent and
 * makes two reflective static calls in a fixed order: the first takes the application context and
 * the second takes no arguments.
 */
package com.lanrilor.app

import android.content.Intent
import androidx.core.app.JobIntentService
import dradano.CipherRegistry
import java.lang.reflect.InvocationTargetException

/***
 * ArxanIntentService : JobIntentService
 */
class ArxanIntentService : JobIntentService() {

    protected override fun onHandleWork(intent: Intent) {
        triggerArxanInitCheck()
    }

    /**
     * Calls, by reflection, two static methods whose class and method names are decoded at runtime;
     * the first one receives the application context.
     */
    private fun triggerArxanInitCheck() {
        val context = getApplicationContext().applicationContext

        val initMethod = Class.forName(CipherRegistry.decodeTwo("", 'w', '\u0005'))
            .getMethod(CipherRegistry.decodeTwo("", '\u008b', '\u0002'), Class.forName(CipherRegistry.decodeTwo("", '\u00e2', '\u0002')))
        // invoke wraps anything the target throws in InvocationTargetException. Rethrowing the
        // cause passes the target's own exception to JobIntentService, and a null cause makes !!
        // throw a NullPointerException instead.
        try {
            initMethod.invoke(null, context)
        } catch (e: InvocationTargetException) {
            throw e.cause!!
        }
        val checkMethod = Class.forName(CipherRegistry.decodeTwo("", '\u0095', '\u0004'))
            .getMethod(CipherRegistry.decodeThree("", '\t', '\u009a', '\u0003'))
        try {
            checkMethod.invoke(null)
        } catch (e: InvocationTargetException) {
            throw e.cause!!
        }

    }
}
