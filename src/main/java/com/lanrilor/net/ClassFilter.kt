/*
 * Contract that decides whether a given Class is accepted. AcceptAllClassFilter implements it by
 * accepting every class.
 */
package com.lanrilor.net

interface ClassFilter {

    fun accepts(clazz: Class<*>): Boolean
}
