/*
 * Finds the current process by its pid among the running app processes and tests its name against
 * the given names; the session variant reads its name from a string resource.
 */
package com.lanrilor.app

import android.app.ActivityManager
import android.content.Context
import android.os.Process
import com.lanrilor.core.R

/** 判断当前进程是否为指定进程之一。 */
fun Context.isProcessRunning(vararg processNames: String): Boolean {
    val manager = getSystemService(Context.ACTIVITY_SERVICE) as? ActivityManager
    // A missing service or a null list gives false.
    val processes = manager?.runningAppProcesses ?: return false
    val pid = Process.myPid()
    return processes.any { process -> process.pid == pid && processNames.contains(process.processName) }
}

fun Context.isSessionProcessRunning(): Boolean {
    return isProcessRunning(getString(R.string.session_data_process))
}
