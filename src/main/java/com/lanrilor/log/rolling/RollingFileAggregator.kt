package com.lanrilor.log.rolling

import android.text.TextUtils
import android.util.Log
import com.lanrilor.log.LogAggregator
import com.lanrilor.log.LogSchema
import com.lanrilor.log.LogSource
import com.lanrilor.util.AppLogger
import java.io.BufferedWriter
import java.io.File
import java.io.IOException
import java.util.concurrent.ConcurrentLinkedQueue
import java.util.concurrent.locks.ReentrantLock
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking

open class RollingFileAggregator(schema: LogSchema) : LogAggregator {
    private var active = false
    private val lock = ReentrantLock()
    private val pendingEntries = ConcurrentLinkedQueue<String>()
    /**
     * Runs on every write. A count of zero while the active file is gone means it was deleted
     * underneath the writer. The flag is cleared first because start() returns early while active.
     */
    private val sizeListener: (String, Long) -> Unit = { _, bytes ->
        bytesWritten = bytes
        if (bytesWritten == 0L && (activeFile == null || activeFile?.exists() == false)) {
            Log.w(TAG, "Rolling file has been removed. Reinitializing aggregator")
            active = false
            start()
        }
    }

    /**
     * @see [LogAggregator.rolledFileListener]
     */
    override var rolledFileListener: ((String) -> Unit)? = null

    /**
     * @see [LogAggregator.errorHandler]
     */
    override var errorHandler: ((Throwable) -> Unit)? = null

    private var schema: LogSchema = schema
    private var folder: File? = null
    private var activeFile: File? = null
    private var activeWriter: LogFileWriter? = null
    private var writer: BufferedWriter? = null
    private var rollJob: Job? = null
    private var closeJob: Job? = null
    private var bytesWritten = 0L

    init {
        ensureFolderExists(schema.folderPath)
    }

    /**
     * Initializes the Aggregator. When trying to initialize it,
     * the [RollingFileAggregator] will search for an active file.
     * If it is still present, it will write entries to it. If the file is not present anymore
     * it will create a new rolling file.
     *
     * [RollingFileAggregator] will also attempt to create a new [BufferedWriter] for writing or appending
     * the entries.
     *
     * @see [LogAggregator.start]
     */
    @Synchronized
    override fun start() {
        AppLogger.infoWithTagAndThrowable(TAG, "Initializing aggregator")
        if (active) return
        startInitJob()
    }

    /**
     * Closes the writer and sets the active flag to false.
     * It also cancels any running roll job and uses [runBlocking]
     * to wait for the close job to complete.
     *
     * @see [LogAggregator.close]
     */
    @Synchronized
    override fun close() {
        // The flag is cleared first so addEntry and ensureRollJob stop queueing work while the
        // writer is closed.
        active = false
        closeJob = startCloseJob()
        errorHandler = null
        rolledFileListener = null
        rollJob?.cancel()
        // runBlocking makes close() wait until the writer is flushed and the state is cleared.
        closeJob?.let {
            runBlocking {
                it.join()
            }
        }
    }

    /**
     * If the aggregator is not active, the new [LogSchema] is stored right away.
     * Otherwise the writer is closed and the aggregator is restarted with the new [LogSchema].
     *
     * @see [LogAggregator.updateSchema]
     */
    @Synchronized
    override fun updateSchema(schema: LogSchema) {
        AppLogger.debugWithTagAndThrowable(TAG, "updateSchema() called")
        if (!active) {
            this.schema = schema
            return
        }

        // An equal schema on an active aggregator needs no restart.
        if (this.schema == schema) {
            AppLogger.infoWithTagAndThrowable(TAG, "Aggregator schema have not changed")
            return
        }
        // The switch ends, its writer open, before this returns and within the monitor getFiles
        // takes, so the request that asked for it reads the files after it, and no read's roll-over
        // closes the writer or renames the active file under it.
        active = false
        rollJob?.cancel()
        runBlocking { startSchemaUpdateJob(schema).join() }
    }

    /**
     * @see [LogAggregator.isActive]
     */
    override val isActive: Boolean
        get() = active

    override fun flush() {
        writer?.flush()
    }

    /**
     * Tries to return the list of paths of the files requested.
     * [RollingFileAggregator] will return different paths for each [LogSource].
     *
     * If the request is a [LogSource.TimeRangeSource], then [RollingFileAggregator]
     * will return all non-active filenames with the format TIMESTAMP1_TIMESTAMP2.txt where:
     * 1. If the start time is 0, TIMESTAMP2 is less than or equal to the end time.
     * 2. Else if the end time is 0, TIMESTAMP1 is greater than or equal to the start time.
     * 3. Otherwise TIMESTAMP1 is greater than or equal to the start time and less than the end time.
     *
     * If the request is a [LogSource.TextSource], [RollingFileAggregator] will return
     * the path of the file named `text` in the log folder, if it exists.
     *
     * If the request is a [LogSource.FileSource], [RollingFileAggregator] will return
     * the path provided in the [LogSource.FileSource]
     *
     * If the request is a [LogSource.UnspecifiedSource], [RollingFileAggregator] will return
     * the result of calling [rollOver].
     *
     * @see [LogAggregator.getFiles]
     */
    @Synchronized
    override fun getFiles(request: LogSource): List<String>? {
        AppLogger.debugWithTagAndThrowable(TAG, "get called")
        return when (request) {
            is LogSource.TimeRangeSource -> collectFiles(request)

            is LogSource.TextSource ->
                if (File(folder, request.text).exists()) {
                    // Built from the folder path so it matches the form collectFiles returns.
                    listOf("${folder!!.path}${File.separator}${request.text}")
                } else {
                    null
                }

            is LogSource.FileSource -> listOf(request.path)
            is LogSource.UnspecifiedSource -> rollOver()?.let {
                listOf(it)
            }
        }
    }

    /**
     * Discards all files corresponding to the [LogSource] provided.
     * If deleting the files throws an [IOException], this method will return false.
     *
     * @see [LogAggregator.discard]
     */
    override fun discard(request: LogSource): Boolean {
        AppLogger.debugWithTagAndThrowable(TAG, "discard called")
        // getFiles is @Synchronized, so discard waits for any running getFiles or schema change.
        val files = getFiles(request)

        AppLogger.debugWithTagAndThrowable(TAG, "discard files count ${files?.size}")
        try {
            files?.forEach { file ->
                File(file).delete()
            }
        } catch (e: IOException) {
            errorHandler?.invoke(e)
            AppLogger.errorWithTagAndThrowable(TAG, "error discarding batch: ", e)
            return false
        }
        return true
    }

    /**
     * When adding an entry, [RollingFileAggregator] will add it
     * to a [ConcurrentLinkedQueue], and start a roll job if none is running.
     * The roll job holds the lock while it writes the pending entries.
     *
     * @see [LogAggregator.addEntry]
     */
    override fun addEntry(entry: String) {
        // Entries added while inactive are dropped and never queued.
        if (!active) return
        pendingEntries.add(entry)
        ensureRollJob()
    }

    private fun collectFiles(source: LogSource.TimeRangeSource): List<String>? {
        AppLogger.debugWithTagAndThrowable(
            TAG,
            "getting time based files from folder $folder ${folder?.list()?.size}"
        )
        val fileNames = folder?.list() ?: emptyArray()
        // Both an empty folder and a missing folder give null, not an empty list.
        if (fileNames.isEmpty()) return null
        return try {
            fileNames.filterNot {
                it.endsWith("_active.txt")
            }.filter {
                val timestamps = it.parseTimeRange()
                // A start or end of 0 means that side of the range is open. Otherwise the file's
                // start timestamp must fall in [start, end).
                val timeRangeIsMet = if (source.start == 0L) {
                    timestamps.second <= source.end
                } else if (source.end == 0L) {
                    timestamps.first >= source.start
                } else {
                    timestamps.first >= source.start && timestamps.first < source.end
                }
                timestamps.first != -1L && timestamps.second != -1L && timeRangeIsMet
            }.map {
                "${folder!!.path}${File.separator}$it"
            }
        } catch (e: Exception) {
            errorHandler?.invoke(e)
            null
        }
    }

    private fun openWriter(): BufferedWriter? {
        val schemaHasFolder = ensureFolderExists(schema.folderPath)
        if (!schemaHasFolder) {
            AppLogger.warnWithTagAndThrowable(
                TAG,
                "Folder doesn't exist and could not be created"
            )
            return null
        }

        // An active file left from an earlier run is reused, so entries keep going into the same
        // file.
        var activeName = folder?.list()?.firstOrNull {
            it.contains("_active.txt")
        }
        if (activeName.isNullOrBlank()) activeName = "${System.currentTimeMillis()}_active.txt"
        return createFileWriter(activeName)
    }

    private fun ensureFolderExists(path: String): Boolean {
        // The folder is resolved once and kept while the schema path stays the same, or until
        // close() clears it.
        folder = folder?.takeIf { it.path == File(path).path } ?: File(path)
        return folder?.exists() == true || folder?.mkdirs() ?: false
    }

    private fun archiveActiveFile(): String? {
        val activeFilePath = activeFile ?: return null

        if (!activeFilePath.exists()) return null
        // "123_active.txt" becomes "123_<now>.txt". This gives the START_END form that
        // collectFiles parses.
        val newName = activeFilePath.absolutePath.replace(
            "_active.txt",
            "_${System.currentTimeMillis()}.txt"
        )
        val rolledFileRef = File(newName)
        activeFilePath.renameTo(rolledFileRef)
        // An empty rolled file is removed and null is returned, so no listener is told about it.
        if (rolledFileRef.length() == 0L) {
            rolledFileRef.delete()
            return null
        }
        return rolledFileRef.path
    }

    private fun createFileWriter(name: String): BufferedWriter? {
        if (!ensureFolderExists(schema.folderPath)) {
            return null
        }
        val file = File(folder, name)
        if (!file.exists() && !file.createNewFile()) return null
        activeFile = file
        activeWriter = LogFileWriter(activeFile!!, schema.appendActive).also {
            it.writeListener = sizeListener
        }
        writer = BufferedWriter(activeWriter, schema.bufferSize)
        // When appending to an existing file, the count starts at its current length, so the size
        // limit covers earlier content.
        bytesWritten = file.length()
        return writer
    }

    private fun ensureRollJob() {
        if (!active) return
        val job = rollJob
        // Only one roll job drains the queue at a time. A finished job is replaced on the next
        // entry.
        if (job == null || !job.isActive) {
            rollJob = startRollJob()
        }
    }

    private fun rollOver(): String? {
        var rolledFile: String? = null
        try {
            // writePending already holds this lock when it calls rollOver. ReentrantLock lets the
            // same thread take it again.
            lock.lock()
            closeWriter()
            rolledFile = archiveActiveFile()
            // If no new active file can be opened, queued entries are dropped and the aggregator
            // goes inactive. That ends the writePending loop.
            if (createFileWriter("${System.currentTimeMillis()}_active.txt") == null) {
                pendingEntries.clear()
                active = false
            }
            // Old rolled files are pruned on every roll, using count and expiry together through
            // cutoffTime.
            collectFiles(LogSource.TimeRangeSource(0L, cutoffTime))?.forEach { File(it).delete() }
        } catch (e: IOException) {
            errorHandler?.invoke(e)
            AppLogger.errorWithTagAndThrowable(TAG, "error rolling over file", e)
            rolledFile = null
        } finally {
            lock.unlock()
        }
        return rolledFile
    }

    private fun shouldRollOver(): Boolean {
        activeFile?.let {
            // The bytes still held in the buffer are not yet counted in bytesWritten, so a whole
            // buffer is added. With 900 written, bufferSize 100 and batchSize 1000, the file rolls
            // before the next write.
            return bytesWritten + schema.bufferSize >= schema.batchSize
        }
        AppLogger.verboseWithTagAndThrowable(
            TAG,
            "Rollover check executed with no active file"
        )
        return false
    }

    private fun closeWriter() {
        try {
            writer?.close()
        } catch (e: IOException) {
        }
        writer = null
        activeWriter = null
    }

    private fun writePending() {
        lock.lock()
        try {
            // Each pass checks the size first, so a roll happens between entries and never inside
            // one.
            while (active && pendingEntries.isNotEmpty() && !Thread.interrupted()) {
                try {
                    if (shouldRollOver()) {
                        val rolled = rollOver()
                        if (!TextUtils.isEmpty(rolled)) rolledFileListener?.invoke(rolled!!)
                    }
                    writer?.let {
                        it.write(pendingEntries.poll())
                        it.newLine()
                    }
                } catch (e: IOException) {
                    // With an error handler, writing stops and the handler decides what comes
                    // next. Without one, the aggregator tries a fresh file instead.
                    if (errorHandler != null) {
                        active = false
                        errorHandler?.invoke(e)
                        break
                    } else {
                        rollOver()
                        break
                    }
                }
            }
        } finally {
            lock.unlock()
        }
    }

    // Reads the two timestamps out of a rolled file name; (-1, -1) if they can't be parsed.
    private fun String.parseTimeRange(): Pair<Long, Long> {
        try {
            // "123_456.txt" gives (123, 456). An active name such as "123_active.txt" fails toLong
            // and gives (-1, -1), so collectFiles filters it out.
            val timestamps = replace(".txt", "").split("_")
            return if (timestamps[1].endsWith("_active.txt")) {
                timestamps[0].toLong() to -1L
            } else {
                timestamps[0].toLong() to timestamps[1].toLong()
            }
        } catch (e: Exception) {
            return -1L to -1L
        }
    }

    // Files ending at or before this time are discarded after a roll over.
    open val cutoffTime: Long
        get() {
            // The names are sorted so they run oldest first by start timestamp. With maxFileCount
            // 3 and 6 names, the end timestamp of index 1 becomes the cutoff. With 4 or fewer
            // names there is no count cutoff and it stays 0.
            val oldestFileTime = folder?.list()?.let { files ->
                if (files.isNotEmpty() && files.size - 1 > schema.maxFileCount) {
                    files.sort()
                    val fileName = files[files.size - schema.maxFileCount - 2]
                    fileName.parseTimeRange().second
                } else {
                    null
                }
            } ?: 0L

            // With expirationTime 86,400,000 and the clock at 100,000,000, this gives 13,600,000.
            // The later of the two cutoffs wins, so either limit alone can trigger deletion.
            val expiredCutoff = System.currentTimeMillis() - schema.expirationTime
            return oldestFileTime.coerceAtLeast(expiredCutoff)
        }

    open fun startInitJob(): Job = scope.launch {
        try {
            active = openWriter() != null
            if (active) {
                AppLogger.infoWithTagAndThrowable(
                    TAG,
                    "Aggregator has been initialized"
                )
            }
        } catch (e: Exception) {
            errorHandler?.invoke(e)
            AppLogger.errorWithTagAndThrowable(
                TAG,
                "Error initializing aggregator",
                e
            )
        }
    }

    open fun startRollJob(): Job = scope.launch {
        writePending()
    }

    // Starts on the caller's thread, which holds the monitor: a write that finds the active file
    // gone restarts through start().
    open fun startSchemaUpdateJob(newSchema: LogSchema): Job = scope.launch(start = CoroutineStart.UNDISPATCHED) {
        try {
            AppLogger.debugWithTagAndThrowable(
                TAG,
                "Updating schema $schema"
            )
            // The marker goes into the old file before it is closed. This shows where the switch
            // happened.
            writer?.write("--- Aggregator schema has been updated ---")
            writer?.newLine()
            closeWriter()
            schema = newSchema
            // Not through start(), which returns before the writer is open.
            startInitJob().join()
        } catch (e: Exception) {
            errorHandler?.invoke(e)
            AppLogger.errorWithTagAndThrowable(
                TAG,
                "Error updating the schema ",
                e
            )
        }
    }

    open fun startCloseJob(): Job = scope.launch {
        lock.lock()
        try {
            closeWriter()
            // Clearing folder makes the next openWriter resolve the schema path again.
            folder = null
            activeFile = null
            pendingEntries.clear()
        } finally {
            lock.unlock()
        }
    }

    companion object {
        private const val TAG = "SDKRollingFileAggregator"
        /**
         * Shared by all instances, so jobs from every aggregator run on the Default dispatcher.
         */
        private val scope = CoroutineScope(Dispatchers.Default)
    }
}
