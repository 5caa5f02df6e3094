/*
 * Closed set of authentication modes that a Request can ask for.
 */
package com.vmware.ws1.hubservices

sealed class AuthenticationType {
    object TokenAuth: AuthenticationType()
    object BasicAuth: AuthenticationType()
    object NoAuth: AuthenticationType()
}
