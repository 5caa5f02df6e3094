/*
 * Holds a field's string id and integer type as a value object.
 */
package com.vmware.ws1.wha.ui

data class Field(val id: String, val type: Int)
