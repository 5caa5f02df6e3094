/*
 * Declares how a Function is built from an untyped context object.
 */
package com.vmware.chameleon.function

interface FunctionFactory {
    fun create(context: Any): Function
}
