package com.lanrilor.signaturevalidation

import android.app.Application
import android.content.pm.PackageInfo
import android.content.pm.Signature
import android.util.Base64
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import standin.console.ConsoleServer
import java.security.KeyStore

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class PackageSignatureCheckUtilityTest {

    @Test
    fun aPackageMatchesOnlyTheKeyItIsSignedWithAndAnOutsideSignerIsNotTrusted() {
        val pm = RuntimeEnvironment.getApplication().packageManager
        val store = KeyStore.getInstance("PKCS12")
        // The alias and password used here are the ones this resource file was written with.
        javaClass.getResourceAsStream("/bradaria/authentication.p12").use { store.load(it, "derived-pass".toCharArray()) }
        val signer = store.getCertificate("derived").encoded
        // The server is started only to get a second certificate and is stopped at once. The
        // encoded certificate stays usable after the stop.
        val other = ConsoleServer.start().also { it.stop() }.certificate().encoded
        shadowOf(pm).installPackage(PackageInfo().apply { packageName = "com.partner.mail"; signatures = arrayOf(Signature(signer)) })

        // The expected signature is the certificate's encoding in Base64 without line breaks.
        assertTrue(PackageSignatureCheckUtility.comparePackageSignature("com.partner.mail", pm, Base64.encodeToString(signer, Base64.NO_WRAP)))
        assertFalse(PackageSignatureCheckUtility.comparePackageSignature("com.partner.mail", pm, Base64.encodeToString(other, Base64.NO_WRAP)))
        // A package that is not installed gives false rather than an exception.
        assertFalse(PackageSignatureCheckUtility.comparePackageSignature("com.not.installed", pm, Base64.encodeToString(signer, Base64.NO_WRAP)))
        // signed by neither the maker nor a listed SDK
        assertFalse(PackageSignatureCheckUtility.isLanriLorImplicitTrustedApp("com.partner.mail", pm))
        assertFalse(PackageSignatureCheckUtility.isLanriLorImplicitTrustedSignature(signer))
    }
}
