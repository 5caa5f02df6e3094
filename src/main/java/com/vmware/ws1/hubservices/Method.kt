/*
 * HTTP methods that a Request can declare through method().
 */
package com.vmware.ws1.hubservices

enum class Method {
    GET, POST, PUT, DELETE
}
