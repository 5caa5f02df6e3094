package com.lanrilor.core.compliance

import java.io.File

/**
 * Encrypted report samples that could not be sent yet, one file each under the app's files
 * directory, so they survive until a later report includes them.
 */
internal class ReportQueue {

    private val directory: File?
        get() = ComplianceManager.context?.let { File(it.filesDir, "compliance_reports") }

    private fun files(): List<File> = directory?.listFiles()?.sortedBy { it.name } ?: emptyList()

    fun hasPending(): Boolean = files().isNotEmpty()

    /**
     * The queued samples, oldest first.
     */
    @Synchronized
    fun pendingFiles(): List<String> = files().also { readFiles = it }.map { it.readText() }

    private var readFiles: List<File>? = null

    @Synchronized
    fun add(encryptedPayload: String) {
        directory?.let {
            it.mkdirs()
            File(it, System.nanoTime().toString()).writeText(encryptedPayload)
        }
    }

    @Synchronized
    fun clear(all: Boolean = false) {
        (readFiles?.takeUnless { all } ?: files()).forEach { it.delete() }
        readFiles = null
    }
}
