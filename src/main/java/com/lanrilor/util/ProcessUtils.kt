/*
 * Reports whether the current process is isolated, using the platform call on Android 9 and later.
 */
package com.lanrilor.util

import android.os.Build
import android.os.Process

object ProcessUtils {

    fun isIsolatedProcess(): Boolean {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            return Process.isIsolated()
        }
        // Strips the per-user offset, so uid 1099005 becomes 99005, which falls inside the
        // isolated range.
        val uid: Int = Process.myUid() % 100000
        return uid >= 99000 && uid <= 99999
    }

}
