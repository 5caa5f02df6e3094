/*
 * Creates a new RootDirectoryMonitor on each invoke, serving as a lazy initializer.
 */
package com.lanrilor.app

import com.lanrilor.core.security.RootDirectoryMonitor

internal object SecurityFactory : () -> RootDirectoryMonitor  {
    override fun invoke(): RootDirectoryMonitor {
        return RootDirectoryMonitor()
    }
}
