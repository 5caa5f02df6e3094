/*
 * Single no-argument callback that ListenerHub invokes on each registered listener.
 */
package com.lanrilor.login

interface LoginListener {
    fun onNotify()
}
