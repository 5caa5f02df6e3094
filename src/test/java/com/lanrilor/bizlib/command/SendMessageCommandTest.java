package com.lanrilor.bizlib.command;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;

import com.lanrilor.bizlib.command.handler.DelegatingCommandHandler;
import com.lanrilor.bizlib.command.handler.SendMessageCommandHandler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import support.core.push.ChameleonSupport;

@RunWith(RobolectricTestRunner.class)
@Config(application = SendMessageCommandTest.PushApplication.class)
public class SendMessageCommandTest {

    /** An application that takes the console's push messages. */
    public static class PushApplication extends Application implements ChameleonSupport {
        /**
         * Stays null until a message is delivered.
         */
        String message;

        @Override
        public void onPushMessage(String message) {
            this.message = message;
        }
    }

    private final PushApplication app = (PushApplication) RuntimeEnvironment.getApplication();
    private final DelegatingCommandHandler handler =
            new DelegatingCommandHandler(new SendMessageCommandHandler(null, app));

    @Test
    public void sendMessageCommandHandsItsMessageToTheApplication() {
        CommandStatusType status = handler.handleCommand(CommandType.SEND_MESSAGE_TO_DEVICE,
                "<cmd><appId value=\"x\"/><message value=\"Hello device\"/></cmd>");

        assertEquals(CommandStatusType.SUCCESS, status);
        assertEquals("Hello device", app.message);
    }

    @Test
    public void malformedMessagesAndCommandsNoHandlerTakesFail() {
        // Truncated XML yields FAILURE instead of throwing; LOCK has no handler here, so it fails
        // too.
        assertEquals(CommandStatusType.FAILURE, handler.handleCommand(CommandType.SEND_MESSAGE_TO_DEVICE, "<cmd><message"));
        assertEquals(CommandStatusType.FAILURE, handler.handleCommand(CommandType.LOCK, ""));
        // Neither failing call handed anything to the application.
        assertNull(app.message);
    }
}
