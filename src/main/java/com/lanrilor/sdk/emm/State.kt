/*
 * The three outcomes of the EMM check: error, unmanaged, managed.
 */
package com.lanrilor.sdk.emm

enum class State {
    ERROR,
    UNMANAGED,
    MANAGED
}
