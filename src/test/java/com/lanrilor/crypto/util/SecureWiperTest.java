package com.lanrilor.crypto.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SecureWiperTest {

    @Test
    public void sessionSecretsStayUntilTheSdkContextCloses() {
        byte[] token = {1, 2, 3};
        SecureWiper.registerBytes(token, SecureWiper.WIPE_ON_CLOSE);
        SecureWiper.wipe(SecureWiper.WIPE_ON_DEMAND);
        // Running pending main-looper work first means any wipe posted there has already happened,
        // so the check below shows the token outlived the on-demand wipe.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertFalse(SecureWiper.isWiped(token));

        // SDKContextImpl's close
        SecureWiper.wipe(101, 100);
        assertTrue(SecureWiper.isWiped(token));
    }

    @Test
    public void onDemandSecretsStayUntilWiped() {
        // Registered for on-demand wiping, so only the explicit wipe below clears it; idling the
        // looper in between shows nothing else does.
        char[] passcode = SecureWiper.toCharArray("1234", SecureWiper.WIPE_ON_DEMAND);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);

        assertArrayEquals("1234".toCharArray(), passcode);
        SecureWiper.wipe(SecureWiper.WIPE_ON_DEMAND);
        // A wiped array keeps its length and holds only zero chars, the same as a fresh new
        // char[4].
        assertArrayEquals(new char[4], passcode);
    }
}
