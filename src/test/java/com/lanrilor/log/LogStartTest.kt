/*
 * Drives the SDK's file logging and a timed log request end to end in Robolectric, with uploads
 * going to a ConsoleServer that the data model points at. setUp clears process-wide logging and
 * WorkManager statics, starts the console and the SDK, keys the SDK context and registers this
 * device with the console. It then runs the start-up provider so WorkManager exists before any
 * work is enqueued. The test turns on file logging, writes lines, makes a timed request that
 * enqueues unique work, forces that work to run and checks what the console received. tearDown
 * undoes the same state so the next test starts fresh.
 */
package com.lanrilor.log

import android.os.Looper
import androidx.startup.InitializationProvider
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.impl.WorkManagerImpl
import com.lanrilor.core.LanriLorDevice
import com.lanrilor.sdk.context.SdkApp
import com.lanrilor.sdk.context.SdkContextHolder
import com.lanrilor.sdk.context.SdkStart
import com.lanrilor.sdk.context.awsdkcontext.SDKDataModel
import com.lanrilor.util.AppLogger
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.java.KoinJavaComponent.get
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.util.ReflectionHelpers
import standin.console.ConsoleServer
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async

/**
 * File logging as the start sets it up (the app's stopService step: level 4, rolling files under
 * filesDir/sdk_logs), and a timed console log request that WorkManager's CancelLogCollection ends.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = SdkApp::class)
class LogStartTest {
    private val app = RuntimeEnvironment.getApplication() as SdkApp
    private lateinit var console: ConsoleServer
    /**
     * Captured when the test object is built, so tearDown can put back the default handler from
     * before the test and none set during the start outlives it.
     */
    private val crashHandler = Thread.getDefaultUncaughtExceptionHandler()

    @Before
    fun setUp() {
        // Runs before the start as well as in tearDown, so a test begins without a pipeline or
        // WorkManager left over from an earlier one that failed midway.
        endLogging()
        console = ConsoleServer.start()
        SdkStart.start(app)
        SdkContextHolder.current().initWithKey(app, "1234".toByteArray())
        get(SDKDataModel::class.java).serverUrl = console.host()
        // Registering the device uid lets the console accept this device's uploads; an unknown
        // device has its first batch refused.
        console.device(LanriLorDevice.getAwDeviceUid(app))
        // The process starts its manifest's providers: the start-up provider initializes WorkManager
        Robolectric.setupContentProvider(InitializationProvider::class.java, app.packageName + ".androidx-startup")
    }

    @After
    fun tearDown() {
        endLogging()
        Thread.setDefaultUncaughtExceptionHandler(crashHandler)
        console.stop()
        SdkStart.stop()
        // The process ends: its key store and the secrets it held go
        com.lanrilor.crypto.CryptoStore.wipe(app)
        com.lanrilor.crypto.util.SecureWiper.wipe(101, 100)
    }

    /** The process ends: its logger, log settings source and WorkManager go (each is set up once a process). */
    private fun endLogging() {
        // Read through reflection so that, when no pipeline was ever built, the removal is skipped
        // instead of reading an unset field.
        if (ReflectionHelpers.getStaticField<Any?>(SDKLogManager::class.java, "defaultLogPipeline") != null) {
            // The appender comes off before the aggregator closes, so no log line is routed to a
            // closed aggregator in between.
            AppLogger.removeAppender(SDKLogManager.defaultLogPipeline.pipeline)
            SDKLogManager.defaultLogPipeline.aggregator.close()
            ReflectionHelpers.setStaticField(SDKLogManager::class.java, "defaultLogPipeline", null)
        }
        // With the flag and the provider cleared, the next start sets logging up again instead of
        // treating it as already done.
        ReflectionHelpers.setStaticField(SDKLogManager::class.java, "initialized", false)
        ReflectionHelpers.setStaticField(LogInfoProviderHolder::class.java, "provider", null)
        // The database is closed before both WorkManager singletons are cleared, so the next
        // start-up provider builds a new instance on its own database.
        ReflectionHelpers.getStaticField<WorkManagerImpl?>(WorkManagerImpl::class.java, "sDefaultInstance")?.workDatabase?.close()
        ReflectionHelpers.setStaticField(WorkManagerImpl::class.java, "sDefaultInstance", null)
        ReflectionHelpers.setStaticField(WorkManagerImpl::class.java, "sDelegatedInstance", null)
    }

    /**
     * Polls up to 100 times, idling the main looper and sleeping 50 ms between checks, so about 5
     * seconds; if the condition is still false, the final assertTrue fails the test.
     */
    private fun await(condition: () -> Boolean) {
        for (i in 0 until 100) {
            if (condition()) return
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(50)
        }
        assertTrue(condition())
    }

    @Test
    fun theStartsFileLoggingKeepsInfoAndATimedRequestEndsThroughItsWorkerWithAnUpload() {
        app.stopService()
        // Lines are written only once the aggregator reports active, since it may not be active
        // yet when stopService returns.
        await { SDKLogManager.defaultLogPipeline.aggregator.isActive }
        AppLogger.info("LogStart", "kept at start")
        // At the start's level this debug line is dropped, and the upload check below asserts it
        // never arrives.
        AppLogger.debug("LogStart", "below the start level")

        // Duration 300 and level 3, the same values as the repeat request below; under level 3 the
        // next debug line is kept, unlike the one before.
        SDKLogManager.requestLogs(app, 300, 3, true)
        AppLogger.debug("LogStart", "debug while timed")
        // single() also asserts that exactly one work item exists under the unique name.
        val work = WorkManager.getInstance(app).getWorkInfosForUniqueWork("TimedLogCollector").get().single()
        assertEquals(WorkInfo.State.ENQUEUED, work.state)
        // Nothing goes up while the work only waits on its delay.
        assertTrue(console.logEntries.isEmpty())
        // the same timed request again while it runs is answered with no files
        val again = CoroutineScope(Dispatchers.Default).async { SDKLogManager.collectLogs(app, LogFileRequest(app).apply { requestType = 2; duration = 300; logLevel = 3 }, false) }
        // Only completion is awaited; the repeat request's result is not checked here.
        await { again.isCompleted }

        // The timer's delay is met: WorkManager starts the work
        WorkManagerImpl.getInstance(app).startWork(work.id.toString())

        await { console.logEntries.isNotEmpty() }
        // Entries are joined because the upload can arrive as several batches, each carrying part
        // of the text in LogData.
        val uploaded = console.logEntries.joinToString("") { it.getString("LogData") }
        assertTrue(uploaded, uploaded.contains("debug while timed"))
        // The kept info line appears in the file format, with level letter, tag and message
        // between pipes.
        assertTrue(uploaded.contains("|I|LogStart|kept at start|"))
        assertFalse(uploaded.contains("below the start level"))
        // The rolling files stay in sdk_logs after the upload.
        assertTrue(File(app.filesDir, "sdk_logs").list()!!.isNotEmpty())
        // The work must also reach SUCCEEDED, not only send the entries.
        await { WorkManager.getInstance(app).getWorkInfoById(work.id).get().state == WorkInfo.State.SUCCEEDED }
    }
}
