/*
 * Bound service whose binder reports whether this process's mount table contains any blocklisted
 * path. isSystemless reads /proc/<pid>/mounts, checks every line against each blocklist entry and
 * returns true when at least one match is counted.
 */
package com.lanrilor.core.security.wizard

import android.app.Service
import android.content.Intent
import android.os.IBinder
import android.os.Process
import com.bradaria.credentialext.logging.CredentialLog
import crypto.DecoderRegistry as StringDecoder
import java.io.File

/**
 * Service to check systemless compromised
 */
class SystemlessCompService : Service(){

    /**
     * Holds four entries, decoded when the service is constructed; matching is by substring, so an
     * entry counts wherever it appears in a mount line.
     */
    private val blocklist = arrayOf(
        StringDecoder.decodeShort(
            "",
            '\u008b',
            '\u0002'
        ), StringDecoder.decodeShort("", '\u00e2', '\u0002'), StringDecoder.decodeShort(
            "",
            '\u0095',
            '\u0004'
        ), StringDecoder.decodeString(
            "",
            '\t',
            '\u009a',
            '\u0003'
        )
    )

    private val binder = object : SystemlessCompDetector.Stub() {
        override fun isSystemless(): Boolean {
            var numCount = 0
            val pid = Process.myPid()
            // Counts every blocklisted path found in this process's mount table
            File(String.format("/proc/%d/mounts", pid)).readLines().forEach {file->
                blocklist.forEach {
                    if(file.contains(it)){
                        CredentialLog.debug("SyslessCompDetector", "Blocklisted Path found " + it)
                        numCount++
                    }
                }
            }
            CredentialLog.debug("SyslessCompDetector", "Total no of path count " + numCount)
            // A line holding two entries counts twice, but only whether the count is above zero
            // matters.
            return numCount > 0
        }
    }

    override fun onBind(intent: Intent): IBinder {
        // Every bind gets the same binder instance.
        return binder
    }

}
