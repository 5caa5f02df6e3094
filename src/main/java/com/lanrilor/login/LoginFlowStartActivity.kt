/*
 * Names the two screens a login flow can start from.
 */
package com.lanrilor.login

enum class LoginFlowStartActivity {
    AutoDiscovery,
    ServerDetails
}
