package com.lanrilor.util

import android.app.Application
import android.content.Context
import org.robolectric.RuntimeEnvironment
import com.lanrilor.sdk.configuration.TypedSettingsAccess
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import java.lang.reflect.Proxy

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ApplicationInfoUtilityTest {

    /**
     * Answers only getOrDefault(), from the map or else the default passed in. Any other call on
     * these settings gets null.
     */
    private fun settings(values: Map<String, Any>) = Proxy.newProxyInstance(
        javaClass.classLoader, arrayOf(TypedSettingsAccess::class.java)
    ) { _, method, args -> if (method.name == "getOrDefault") values[args[0]] ?: args[1] else null } as TypedSettingsAccess

    private fun installerValid(type: String, list: List<String>): Boolean {
        val context = RuntimeEnvironment.getApplication() as Context
        // This app's installer is "store.one", the name the lists below are matched against.
        context.packageManager.setInstallerPackageName(context.packageName, "store.one")
        val info = ApplicationInformation(ApplicationType.NON_VMWARE_APP, SignatureValidity.NONE, appInstalled = true)
        // The flag starts true, so a false result shows the policy cleared it.
        info.setIsInstallerSourceValid(true)
        return ApplicationInfoUtility.applyInstallerPolicy(
            context.packageName, context.packageManager,
            settings(mapOf("installerSourceType" to type, "installerSourceList" to ArrayList(list))), info
        ).isInstallerSourceValid
    }

    @Test
    fun installerListsDecideTheInstallerFlag() {
        assertEquals(true, installerValid("AllowedList", listOf("store.one")))
        // An allowed list without the installer, or a banned list that names it, clears the flag.
        assertEquals(false, installerValid("AllowedList", listOf("store.two")))
        assertEquals(false, installerValid("BannedList", listOf("store.one")))
        // A list with an empty entry is ignored, so the flag keeps its value.
        assertEquals(true, installerValid("BannedList", listOf("store.one", "")))
    }
}
