/*
 * Checks that a DownloadMessage writes the body of a server reply into a file of the given name in
 * the app's private files directory.
 */
package com.lanrilor.net;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DownloadMessageTest {

    @Test
    public void aDownloadedResponseIsWrittenToTheNamedFile() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The server address is needed to build the message, but this test makes no request: the
        // reply body is handed straight to translateServerResponse below.
        DownloadMessage message = new DownloadMessage(app, "notes.txt", ServerAddress.parse("console.example", true));

        message.translateServerResponse(new ByteArrayInputStream("hello".getBytes(StandardCharsets.UTF_8)));

        assertEquals("hello", new String(Files.readAllBytes(new File(app.getFilesDir(), "notes.txt").toPath()), StandardCharsets.UTF_8));
    }
}
