/*
 * Exercises ContextDelegate under Robolectric. The test creates the context, waits on a first
 * evaluateScript until the driver assets are copied, writes a driver, starts the context, asks
 * about its events, calls the registered http function through FunctionRegistry, stops the context
 * and starts it again. Each returned future's get blocks until the context's work is done. The
 * second test installs a custom logger through LoggerKt and checks that a log call reaches it as a
 * "level:message" line.
 */
package com.vmware.chameleon;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.vmware.chameleon.function.FunctionArg;
import com.vmware.chameleon.function.FunctionOutput;
import com.vmware.chameleon.logger.CustomLogger;
import com.vmware.chameleon.logger.LoggerKt;
import com.vmware.chameleon.logger.LoggerLevel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ChameleonHostTest {

    private final Application app = RuntimeEnvironment.getApplication();

    private static FunctionArg arg(String json) throws Exception {
        // FunctionArg is built through reflection, and its data is marked as JSON.
        FunctionArg arg = ReflectionHelpers.callConstructor(FunctionArg.class);
        arg.data = json;
        arg.dataType = FunctionArg.CHAMELEON_IN_TYPE_JSON;
        return arg;
    }

    @Test
    public void startedContextRunsTheDriverAndServesTheHttpFunction() throws Exception {
        ContextDelegate context = new ContextDelegate();
        context.chameleonContextCreate(app);
        File drivers = new File(app.getFilesDir(), "drivers");
        context.evaluateScript("").get(); // the asset copy has run before this
        assertTrue(drivers.isDirectory());
        // The driver registers a handler for "launch" only, so hasEvent is later true for launch
        // and false for resume.
        Files.write(new File(drivers, "default.js").toPath(), "on('launch', go)".getBytes(StandardCharsets.UTF_8));

        assertTrue(context.startChameleonContext(new Configuration("1".toCharArray(), "default.js", null, null, null, null, false)).get());
        assertFalse("a second start is refused", context.startChameleonContext(new Configuration("1".toCharArray(), "default.js", null, null, null, null, false)).get());
        assertTrue(context.hasEvent("launch").get());
        assertFalse(context.hasEvent("resume").get());

        FunctionRegistry registry = FunctionRegistry.getInstance();
        assertTrue(Arrays.asList(registry.getFunctionNames()).contains("http"));
        // A request without a url gets the invalid-arguments code; the code is read from the
        // output's errorCode field by reflection.
        FunctionOutput noUrl = registry.invoke("http", new FunctionArg[]{arg("{\"method\":\"GET\"}")});
        assertEquals(FunctionOutput.CHAMELEON_ERR_OUT_INVALID_ARGS, (int) ReflectionHelpers.getField(noUrl, "errorCode"));
        // Port 1 on loopback is expected to refuse, which gives the general error code.
        FunctionOutput unreachable = registry.invoke("http", new FunctionArg[]{arg("{\"url\":\"https://127.0.0.1:1/\"}")});
        assertEquals(FunctionOutput.CHAMELEON_ERR_OUT_ERROR, (int) ReflectionHelpers.getField(unreachable, "errorCode"));
        context.stopChameleonContext();
        // Once the context is stopped, evaluating a script gives false.
        assertFalse(context.evaluateScript("1").get());
        assertTrue("a stopped context starts again", context.startChameleonContext(new Configuration("1".toCharArray(), "default.js", null, null, null, null, false)).get());
    }

    @Test
    public void runtimeLogLinesReachTheRegisteredLogger() {
        List<String> lines = new ArrayList<>();
        // Installs the logger for the whole runtime, and it records each call as the level, a
        // colon and the message.
        LoggerKt.ChameleonLoggerSet(new CustomLogger() {
            @Override
            public void log(LoggerLevel level, String log) {
                lines.add(level + ":" + log);
            }
        });
        LoggerKt.ChameleonLog(LoggerLevel.warning, "driver loaded");
        // Exactly one line is expected, with the level written as "warning".
        assertArrayEquals(new Object[]{"warning:driver loaded"}, lines.toArray());
    }
}
