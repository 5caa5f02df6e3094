/*
 * Checks the XML body that ClientCertRequestMessage posts: it starts with the username and
 * activation code from CertRequestConfig's static fields, then the device Udid, and it names the
 * app's package as BundleId.
 */
package com.lanrilor.gateway.cert;

import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ClientCertRequestMessageTest {

    @Test
    public void theRequestBodyNamesTheUserAndThisApp() {
        Application app = RuntimeEnvironment.getApplication();
        // These are static fields, so the values stay set for any later test in the same process.
        CertRequestConfig.username = "jdoe";
        CertRequestConfig.activationCode = "ACME";

        String body = new String(new ClientCertRequestMessage(app).getPostData(), StandardCharsets.UTF_8);

        assertTrue(body, body.startsWith("<test><Username>jdoe</Username><ActivationCode>ACME</ActivationCode><Udid>"));
        assertTrue(body, body.contains("<BundleId>" + app.getPackageName() + "</BundleId>"));
    }
}
