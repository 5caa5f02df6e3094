/*
 * Checks that SecureChannelCodec gives null from verifySignature when its config holds no signing
 * certificate.
 */
package com.lanrilor.net.securechannel;

import static org.junit.Assert.assertNull;

import android.app.Application;

import com.lanrilor.crypto.openssl.OpenSSLCryptUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SecureChannelCodecTest {

    @Test
    public void verifyingWithoutASigningCertificateGivesNull() throws Exception {
        // Sets up the OpenSSL utility with the application before the codec is built and used.
        OpenSSLCryptUtil.initialize(RuntimeEnvironment.getApplication());
        // A freshly built config carries no signing certificate, which is the case under test.
        SecureChannelCodec codec = new SecureChannelCodec(new SecureChannelConfig());

        assertNull(codec.verifySignature("signed".getBytes()));
    }
}
