/*
 * Implements ClassFilter so that accepts returns true for every class.
 */
package com.lanrilor.net

class AcceptAllClassFilter : ClassFilter {

    override fun accepts(clazz: Class<*>) = true

}
