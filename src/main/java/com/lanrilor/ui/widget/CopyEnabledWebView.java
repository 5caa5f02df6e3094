/*
 * WebView that copies selected page text through a JavaScript bridge to the application's
 * ServiceStatus, and narrows the selection menu when that handler disallows copying. Below API 23
 * the constructors register the handler under the name AWJSInterface. In that case the
 * one-argument startActionMode substitutes the copy-only CopyActionCallback. The typed
 * startActionMode fetches the handler on each call and instead wraps the caller's callback in
 * WhitelistActionModeCallback.
 */
package com.lanrilor.ui.widget;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.ActionMode;
import android.view.GestureDetector;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.ViewParent;
import android.webkit.WebView;

import com.lanrilor.core.MenuIds;
import com.lanrilor.core.MenuResources;
import com.lanrilor.sdk.context.SdkContextHolder;

import ui.actionmode.WhitelistActionModeCallback;
import app.clipboard.ServiceListener;
import app.clipboard.ServiceStatus;

/**
 * WebView that routes copying of selected text through the application's copy handler.
 */
public class CopyEnabledWebView extends WebView {
    /**
     * Set only below API 23, and only when the application context is a ServiceListener. Otherwise
     * it stays null.
     */
    private ServiceStatus copyHandler;
    private ActionMode actionMode;
    /**
     * Kept for the application-context lookup in the typed startActionMode.
     */
    private final Context context;
    /**
     * Touch events are forwarded to it only when it is not null.
     */
    private GestureDetector gestureDetector;

    /**
     * Copy-only callback that startActionMode uses below API 23 in place of the caller's callback.
     */
    private class CopyActionCallback implements ActionMode.Callback {
        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            int id = item.getItemId();
            // Copy runs the selection script and ends the mode. Any other item also ends the mode
            // but returns false as unhandled.
            if (id == MenuIds.copy) {
                copySelectedText();
                mode.finish();
                return true;
            }

            // We don't support action modes other than copy.
            mode.finish();
            return false;
        }

        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            // Stores the started mode in the actionMode field. Returning true lets the mode start
            // with the inflated copy menu.
            actionMode = mode;
            MenuInflater inflater = mode.getMenuInflater();
            inflater.inflate(MenuResources.copyActionMenu, menu);
            return true;
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            clearFocus();
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            return false;
        }
    }

    public CopyEnabledWebView() {
        // Uses the context held by SdkContextHolder for views built without one.
        this(SdkContextHolder.getInstance().getContext());
    }

    public CopyEnabledWebView(Context context) {
        super(context);
        this.context = context;
        setupJavascriptInterface(context);
    }

    public CopyEnabledWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        setupJavascriptInterface(context);
    }

    public CopyEnabledWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        setupJavascriptInterface(context);
    }

    private void copySelectedText() {
            // Reads the selection with three fallbacks and passes it to the object registered as
            // AWJSInterface. That object exists only if setupJavascriptInterface added it.
            String script = "javascript:"+
                    "(function getSelectedText() {"+
                    "var txt;"+
                    "if (window.getSelection) {"+
                    "txt = window.getSelection().toString();"+
                    "} else if (window.document.getSelection) {"+
                    "txt = window.document.getSelection().toString();"+
                    "} else if (window.document.selection) {"+
                    "txt = window.document.selection.createRange().text;"+
                    "}"+
                    "AWJSInterface.copyWebViewSelectedTextToClipboard(txt);"+
                    "})()";
            evaluateJavascript(script, null);
    }

    protected void setupJavascriptInterface(Context context) {
        // From API 23 no bridge is added and copyHandler stays null.
        if (Build.VERSION.SDK_INT >= 23)
            return;

        Context appContext = context.getApplicationContext();
        if (!(appContext instanceof ServiceListener)) {
            // Without a service listener there is no copy handler to expose.
            return;
        }

        ServiceListener listener = (ServiceListener) appContext;
        copyHandler = listener.getServiceStatus();
        // Exposes the handler to page JavaScript under the name the copy script calls.
        addJavascriptInterface(copyHandler, "AWJSInterface");
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (gestureDetector != null) {
            gestureDetector.onTouchEvent(event);
        }

        return super.onTouchEvent(event);
    }

    @Override
    public ActionMode startActionMode(ActionMode.Callback callback) {
        // The caller's callback is replaced only below API 23 and only when the handler's
        // isCopyAllowed is false. The mode is then requested from the parent, and null is returned
        // when there is no parent.
        if (Build.VERSION.SDK_INT < 23 && copyHandler != null && !copyHandler.isCopyAllowed()) {
            ViewParent parent = getParent();
            if (parent == null)
                return null;

            return parent.startActionModeForChild(this, new CopyActionCallback());
        } else {
            return super.startActionMode(callback);
        }
    }

    @Override
    public ActionMode startActionMode(ActionMode.Callback callback, int type) {
        Context appContext = context.getApplicationContext();
        ServiceStatus copyHandler1 = null;
        if (appContext instanceof ServiceListener)
            copyHandler1 = ((ServiceListener)appContext).getServiceStatus();
        // The handler is looked up again here rather than read from copyHandler, which is never
        // set from API 23.
        if (copyHandler1 != null && !copyHandler1.isCopyAllowed())
            return super.startActionMode(new WhitelistActionModeCallback(callback), type);
        else
            return super.startActionMode(callback, type);
    }
}
