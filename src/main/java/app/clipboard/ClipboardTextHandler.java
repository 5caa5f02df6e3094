/*
 * Serves text-view context-menu actions under clipboard policy by delegating to ClipboardHelper.
 * handleTextAction maps an action id to copy, cut, paste or share over the current range, and
 * isCopyAllowed passes this object back so the stored clipboard mode can override the DLP
 * settings. Paste reads from the view itself, which must implement ClipDataProvider, and cut and
 * paste need an EditText.
 */
package app.clipboard;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.Selection;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.lanrilor.core.ResourceIdsR;
import com.lanrilor.sdk.configuration.TypedSettingsAccess;

public class ClipboardTextHandler implements ServiceStatus {

    private SharedPreferences prefs;
    private ClipboardManager clipboardManager;
    private Context appContext;
    private TypedSettingsAccess dlpSettings;

    public ClipboardTextHandler(Context appContext, SharedPreferences prefs, TypedSettingsAccess dlpSettings, ClipboardManager clipboardManager) {
        this.appContext = appContext.getApplicationContext();
        this.dlpSettings = dlpSettings;
        this.prefs = prefs;
        this.clipboardManager = clipboardManager;
    }

    @Override
    public boolean handleTextAction(TextView view, int id) {
        int min = 0;
        int max = view.getText().length();

        // Without focus the range is the whole text; with focus the selection is ordered and
        // clamped at 0, so start 7 and end 3 give min 3 and max 7, while -1 and -1 give an empty
        // range at 0.
        if (view.isFocused()) {
            final int selStart = view.getSelectionStart();
            final int selEnd = view.getSelectionEnd();

            min = Math.max(0, Math.min(selStart, selEnd));
            max = Math.max(0, Math.max(selStart, selEnd));
        }

        boolean proceed;
        switch (id) {
            case android.R.id.cut:
            case android.R.id.copy:
                // Cut copies first and then deletes the range, so the clipboard holds the text
                // before it leaves the view.
                copyToClipboard(view.getText().subSequence(min, max));
                if (id == android.R.id.cut) {
                    ((EditText) view).getText().delete(min, max);
                }

                proceed = true;
                break;
            case android.R.id.paste:
                pasteFromClipboard(view, min, max);
                proceed = true;
                break;
            case android.R.id.shareText:
                shareText(view.getText().subSequence(min, max));
                proceed = true;
                break;
            case android.R.id.undo:
            case android.R.id.redo:
            case android.R.id.autofill:
            case android.R.id.textAssist:
            case android.R.id.copyUrl:
            case android.R.id.selectAll:
            case android.R.id.replaceText:
                proceed = false;
                break;
            default:
                // Ids not listed take no action and only report whether copy is allowed.
                proceed = isCopyAllowed();
        }
        return proceed;
    }

    @Override
    public int getClipboardMode() {
        int clipboardAccessModeToReturn;
        // A missing key or any stored value other than 1 or 2 maps to 0, which lets
        // isCopyAllowedByPolicy fall through to the DLP bundle.
        int clipboardAccessMode = prefs.getInt("copy_paste_clipboard_mode", 0);

        switch (clipboardAccessMode) {
            case 1:
                clipboardAccessModeToReturn = 1;
                break;

            case 2:
                clipboardAccessModeToReturn = 2;
                break;

            default:
                clipboardAccessModeToReturn = 0;
        }

        return clipboardAccessModeToReturn;
    }

    @Override
    public boolean isPasteAllowed() {
        return ClipboardHelper.isPasteAllowedByPolicy(dlpSettings);
    }

    @Override
    public ClipData getPrimaryClip() {
        return clipboardManager.getPrimaryClip();
    }

    @Override
    public ClipData getClipData() {
        // Paste consults only the DLP settings; the clipboard mode is not used here.
        return ClipboardHelper.getClipForPaste(appContext, clipboardManager, isPasteAllowed());
    }

    @Override
    public boolean isCopyAllowed() {
        return ClipboardHelper.isCopyAllowedByPolicy(dlpSettings, this);
    }

    public void copyToClipboard(CharSequence text) {
        ClipboardHelper.copyText(appContext, text, clipboardManager, isCopyAllowed());
    }

    public void pasteFromClipboard(TextView view, int min, int max) {
        // Only the first item's text is pasted, replacing the range from min to max; a null clip
        // or null text leaves the view unchanged.
        ClipData clip = ((ClipDataProvider) view).getClipData();
        if (clip != null) {
            CharSequence pasteText = clip.getItemAt(0).getText();
            if (pasteText != null) {
                // Move the cursor to the end of the selection, then replace the selection
                Selection.setSelection(((EditText) view).getText(), max);
                ((EditText) view).getText().replace(min, max, pasteText);
            }
        }
    }

    public void shareText(CharSequence text) {
        if (TextUtils.isEmpty(text)) {
            return;
        }
        // Sharing follows copy policy: when copy is blocked a short share-blocked toast is shown
        // and nothing is sent.
        if (!isCopyAllowed()) {
            Toast.makeText(appContext, ResourceIdsR.shareBlockedText, Toast.LENGTH_SHORT).show();
            return;
        }
        String selectedText = text.toString();
        if (!TextUtils.isEmpty(selectedText)) {
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("text/plain");
            intent.removeExtra(Intent.EXTRA_TEXT);
            intent.putExtra(Intent.EXTRA_TEXT, selectedText);

            Intent chooser = Intent.createChooser(intent, null);
            // NEW_TASK is needed because the chooser is started from the application context, not
            // an activity.
            chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            appContext.startActivity(chooser);
        }
    }

}
