/*
 * Material text-input field that sets its font from a typeface attribute and reports every edit to
 * the shared ListenerHub. It lets the application's ServiceStatus provide clip data, take over
 * context-menu items and wrap action-mode callbacks. The handler is fetched once during
 * construction and reused afterwards.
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

import com.lanrilor.core.StyleableIds;
import com.lanrilor.login.ListenerHub;
import com.google.android.material.textfield.TextInputEditText;

import org.koin.java.KoinJavaComponent;
import ui.actionmode.ActionModeCallbackWrapper;
import ui.actionmode.FilteredActionModeCallback;
import app.clipboard.ClipDataProvider;
import app.clipboard.ServiceListener;
import app.clipboard.ServiceStatus;

public class AWTextInputEditText extends TextInputEditText implements ClipDataProvider {

    /**
     * Null unless the application context implements ServiceListener, and direct uses check it.
     */
    private ServiceStatus actionHandler = null;

    public AWTextInputEditText(Context context) {
        super(context);
        initialize(context, null, 0);
    }

    public AWTextInputEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(context, attrs, 0);
    }

    public AWTextInputEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initialize(context, attrs, defStyle);
    }

    /**
     * Shared by all constructors after super. Without attrs the style value 0 is used.
     */
    private void initialize(Context context, AttributeSet attrs, int defStyle) {
        int typefaceType = 0;

        // load our custom attribute
        if (attrs != null) {
            // The value comes from the XML attributes or the default style, and the array is
            // recycled right after reading.
            TypedArray typedArray = context.obtainStyledAttributes(attrs, StyleableIds.typefaceAttrs, defStyle, 0);
            typefaceType = typedArray.getInt(StyleableIds.typefaceAttrIndex, 0);
            typedArray.recycle();
        }

        applyTypeface(context, typefaceType);
        // Allows the field to gain focus by touch.
        setFocusableInTouchMode(true);

        Context appContext = context.getApplicationContext();
        if (appContext instanceof ServiceListener) {
            actionHandler = ((ServiceListener) appContext).getServiceStatus();
        }
    }

    @Override
    public ClipData getClipData() {
        return actionHandler != null ? actionHandler.getClipData() : null;
    }

    public boolean applyTypeface(Context context, int typefaceType) {
        // The font choice is delegated to TypefaceLoader. A null result means no change and a
        // false return.
        Typeface typeface = TypefaceLoader.getTypefaceForStyle(context, typefaceType);

        if (null != typeface) {
            setTypeface(typeface);
            return true;
        }

        return false;
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int before, int count) {
        super.onTextChanged(text, start, before, count);

        // Taken from Koin on every change rather than held in a field. Listeners are told only
        // that the text changed.
        ListenerHub hub = KoinJavaComponent.get(ListenerHub.class);
        hub.notifyListeners();

    }

    @Override
    public boolean onTextContextMenuItem(int id) {
        boolean handled = false;
        if (actionHandler != null) {
            // When the handler returns true it has already done the work, so the back press closes
            // the menu and super is skipped.
            handled = actionHandler.handleTextAction(this, id);
            if (handled) {
                dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
                return true;
            }
        }

        return super.onTextContextMenuItem(id);
    }

    @Override
    public ActionMode startActionMode(ActionMode.Callback callback) {
        // The handler given to the wrapper may be null.
        return super.startActionMode(new FilteredActionModeCallback(actionHandler, callback));
    }

    @Override
    public ActionMode startActionMode(ActionMode.Callback callback, int type) {
        FilteredActionModeCallback callback1 = new FilteredActionModeCallback(actionHandler, callback);
        // Only API 23 and later get ActionModeCallbackWrapper and the type. Older levels drop the
        // type.
        if (Build.VERSION.SDK_INT >= 23)
            return super.startActionMode(new ActionModeCallbackWrapper(callback1), type);
        else
            return super.startActionMode(callback1);
    }
}
