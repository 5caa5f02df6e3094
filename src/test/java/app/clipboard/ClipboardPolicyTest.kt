package app.clipboard

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import com.lanrilor.login.LoginApp
import com.lanrilor.ui.widget.AWEditText
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = LoginApp::class)
class ClipboardPolicyTest {
    private val app get() = RuntimeEnvironment.getApplication() as LoginApp

    /**
     * Resetting after each test means every test's startSdk begins from an unstarted SDK.
     */
    @After
    fun tearDown() {
        LoginApp.reset()
    }

    @Test
    fun theAppsTextFieldsCopyAndPasteOnlyAsTheDataLossPolicyAllows() {
        LoginApp.startSdk(app, "<wap-provisioningdoc id=\"1\" name=\"SDK\"><characteristic uuid=\"d1\" type=\"DataLossPreventionV2\">" +
            "<parm name=\"EnableDataLossPrevention\" value=\"true\"/><parm name=\"EnableCopyPaste\" value=\"false\"/>" +
            "<parm name=\"EnableCopyPasteInTo\" value=\"false\"/></characteristic></wap-provisioningdoc>")
        val clipboard = app.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        val field = AWEditText(app)
        field.setText("account 1234")

        // With copying blocked, the clipboard gets the notice text instead of the field's text.
        field.onTextContextMenuItem(android.R.id.copy)
        assertEquals("Copying is blocked by your organization.", clipboard.primaryClip!!.getItemAt(0).text.toString())

        clipboard.setPrimaryClip(ClipData.newPlainText("other app", "outside text"))
        // Outside text on the clipboard is not pasted. The field receives the notice instead.
        field.onTextContextMenuItem(android.R.id.paste)
        assertEquals("Pasting is blocked by your organization.", field.text.toString())
    }

    @Test
    fun withPasteInBlockedTheAppsOwnCopiedTextPastesBack() {
        LoginApp.startSdk(app, "<wap-provisioningdoc id=\"1\" name=\"SDK\"><characteristic uuid=\"d1\" type=\"DataLossPreventionV2\">" +
            "<parm name=\"EnableDataLossPrevention\" value=\"true\"/><parm name=\"EnableCopyPaste\" value=\"true\"/>" +
            "<parm name=\"EnableCopyPasteInTo\" value=\"false\"/></characteristic></wap-provisioningdoc>")
        val source = AWEditText(app)
        source.setText("account 1234")
        val target = AWEditText(app)

        // Copying is allowed but pasting in is not, so text copied from the app's own field still
        // pastes back.
        source.onTextContextMenuItem(android.R.id.copy)
        target.onTextContextMenuItem(android.R.id.paste)
        assertEquals("account 1234", target.text.toString())
    }
}
