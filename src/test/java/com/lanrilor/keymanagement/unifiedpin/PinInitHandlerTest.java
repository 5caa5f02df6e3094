package com.lanrilor.keymanagement.unifiedpin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import com.lanrilor.keymanagement.KeysApp;
import com.lanrilor.sdk.context.Results;
import com.lanrilor.sdk.context.SDKContext;
import com.lanrilor.sdk.context.SdkContextHolder;
import com.lanrilor.sdk.context.SdkStart;
import com.lanrilor.sdk.context.awsdkcontext.SDKDataModel;
import com.lanrilor.sdk.context.awsdkcontext.handlers.SDKDataModelHandler;
import com.lanrilor.sdk.context.awsdkcontext.handlers.discovery.ResumeCallback;
import com.lanrilor.sdk.context.awsdkcontext.handlers.discovery.UiHandler;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.koin.java.KoinJavaComponent;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The login chain's PIN step as the splash chain builds it, on the program's own start-up. */
@RunWith(RobolectricTestRunner.class)
@Config(application = KeysApp.class)
public class PinInitHandlerTest {
    private final KeysApp app = (KeysApp) RuntimeEnvironment.getApplication();

    @After
    public void tearDown() {
        // Runs after every test, pass or fail, so that state left in this app's process cannot
        // reach the next test.
        KeysApp.endProcess(app);
    }

    @Test
    public void withNoUnifiedPinKeyTheStepOpensTheSdkWithTheAppsKeyAndGoesOn() {
        // Signed as a test build before the step is built, as in the other unified PIN tests, so
        // the SDK's secure preferences let this app's package in.
        SdkStart.INSTANCE.signAsTestBuild(app);
        List<String> heard = new ArrayList<>();
        UiHandler.ActivityLauncher launcher = new UiHandler.ActivityLauncher() {
            @Override
            public void launchActivity(int requestCode, ResumeCallback handler) {
                // Both launch variants record the same text, so any activity launch, with or
                // without data, breaks the single-entry assertion below.
                heard.add("launch " + requestCode);
            }

            @Override
            public void launchActivityWithData(int requestCode, ResumeCallback handler, Object data) {
                heard.add("launch " + requestCode);
            }
        };
        Results results = new Results();
        SDKDataModelHandler step = new PinInitHandler(launcher, results, app).setNextHandler(new SDKDataModelHandler() {
            @Override
            public void handle(SDKDataModel model) {
                heard.add("next");
            }
        });

        step.handle(KoinJavaComponent.get(SDKDataModel.class));

        // Exactly one "next": no PIN screen was launched and the chain moved on once.
        assertEquals(Collections.singletonList("next"), heard);
        // Anything other than IDLE shows that this step itself opened the SDK context.
        assertNotEquals(SDKContext.State.IDLE, SdkContextHolder.getSdkContext().getState());
    }
}
