/*
 * MIME content types; value is only a constructor parameter, not a readable property.
 */
package com.vmware.ws1.hubservices

enum class ContentType(value:String) {
    JSON("application/json")
}
