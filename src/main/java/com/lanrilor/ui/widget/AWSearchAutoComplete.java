/*
 * Search-box text field that applies a font from a typeface attribute and notifies the shared
 * ListenerHub on each text change. It lets the application's ServiceStatus supply clip data,
 * handle context-menu items and wrap action-mode callbacks. It does not call
 * setFocusableInTouchMode, so focus behaviour is left to SearchView.SearchAutoComplete.
 */
package com.lanrilor.ui.widget;

import android.content.ClipData;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.os.Build;
import android.util.AttributeSet;
import android.view.ActionMode;
import android.view.KeyEvent;

import androidx.appcompat.widget.SearchView;

import com.lanrilor.core.StyleableIds;
import com.lanrilor.login.ListenerHub;

import org.koin.java.KoinJavaComponent;
import ui.actionmode.ActionModeCallbackWrapper;
import ui.actionmode.FilteredActionModeCallback;
import app.clipboard.ClipDataProvider;
import app.clipboard.ServiceListener;
import app.clipboard.ServiceStatus;

public class AWSearchAutoComplete extends SearchView.SearchAutoComplete implements ClipDataProvider {
    /**
     * Set once in initialize. It is null when the application context is not a ServiceListener.
     */
    private ServiceStatus actionHandler;

    public AWSearchAutoComplete(Context context) {
        super(context);
        initialize(context, null, 0);
    }

    public AWSearchAutoComplete(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(context, attrs, 0);
    }

    public AWSearchAutoComplete(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initialize(context, attrs, defStyle);
    }

    /**
     * Invoked after super in every constructor. Without attrs the style stays 0.
     */
    private void initialize(Context context, AttributeSet attrs, int defStyle) {
        int typeFaceType = 0;
        if (attrs != null) {
            // Reads the value from the XML attributes or the default style and recycles the array
            // at once.
            TypedArray typedArray = context.obtainStyledAttributes(attrs, StyleableIds.typefaceAttrs, defStyle, 0);
            typeFaceType = typedArray.getInt(StyleableIds.typefaceAttrIndex, 0);
            typedArray.recycle();
        }
        applyTypeface(context, typeFaceType);
        Context appContext = context.getApplicationContext();
        if (appContext instanceof ServiceListener)
            actionHandler = ((ServiceListener)appContext).getServiceStatus();
    }

    @Override
    public ClipData getClipData() {
        return actionHandler != null ? actionHandler.getClipData() : null;
    }

    public boolean applyTypeface(Context context, int typefaceType) {
        // If TypefaceLoader returns null, the font is kept and false is returned.
        Typeface typeface = TypefaceLoader.getTypefaceForStyle(context, typefaceType);
        if (typeface != null) {
            setTypeface(typeface);
            return true;
        } else
            return false;
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int before, int count) {
        super.onTextChanged(text, start, before, count);
        // The hub is resolved from Koin on every call, and its listeners receive no details of the
        // change.
        ListenerHub hub = KoinJavaComponent.get(ListenerHub.class);
        hub.notifyListeners();
    }

    @Override
    public boolean onTextContextMenuItem(int id) {
        // The short-circuit skips handleTextAction when there is no handler. A true result means
        // the item is done, so super is not called.
        if (actionHandler != null && actionHandler.handleTextAction(this, id)) {
            // 0 and 4 are KeyEvent.ACTION_DOWN and KeyEvent.KEYCODE_BACK, a simulated BACK press
            // that closes the menu.
            dispatchKeyEvent(new KeyEvent(0, 4));
            return true;
        } else
            return super.onTextContextMenuItem(id);
    }

    @Override
    public ActionMode startActionMode(ActionMode.Callback callback) {
        return super.startActionMode(new FilteredActionModeCallback(actionHandler, callback));
    }

    @Override
    public ActionMode startActionMode(ActionMode.Callback callback, int type) {
        FilteredActionModeCallback callback1 = new FilteredActionModeCallback(actionHandler, callback);
        // From API 23 the callback is also wrapped in ActionModeCallbackWrapper and the type is
        // kept. Before that the type is dropped.
        if (Build.VERSION.SDK_INT >= 23)
            return super.startActionMode(new ActionModeCallbackWrapper(callback1), type);
        else
            return super.startActionMode(callback1);
    }
}
