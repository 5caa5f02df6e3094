/*
 * Header name under which RefreshAuthenticationTokenMessage sends the refresh token.
 */
package com.vmware.ws1.hubservices.authentication

const val HEADER_AUTHENTICATION = "Authentication"
