/*
 * Editable text field that applies a font from a typeface attribute and reports every edit to the
 * shared ListenerHub. It defers clip data, context-menu items and action-mode callbacks to the
 * application's ServiceStatus. The handler is looked up once during construction and reused by
 * later calls, and each direct use checks that it exists.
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

import androidx.appcompat.widget.AppCompatEditText;

import com.lanrilor.core.StyleableIds;
import com.lanrilor.login.ListenerHub;

import org.koin.java.KoinJavaComponent;
import ui.actionmode.ActionModeCallbackWrapper;
import ui.actionmode.FilteredActionModeCallback;
import app.clipboard.ClipDataProvider;
import app.clipboard.ServiceListener;
import app.clipboard.ServiceStatus;

/**
 * This EditText additionally supports the use of custom typefaces.
 */
public class AWEditText extends AppCompatEditText implements ClipDataProvider {
    /**
     * Null unless the application context implements ServiceListener.
     */
    private ServiceStatus actionHandler = null;
    public AWEditText(Context context) {
        super(context);
        initialize(context, null, 0);
    }

    public AWEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(context, attrs, 0);
    }

    public AWEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initialize(context, attrs, defStyle);
    }

    /**
     * Called after super in all three constructors. When attrs is null, typeface style 0 is used.
     */
    private void initialize(Context context, AttributeSet attrs, int defStyle) {
        int typefaceType = 0;

        // load our custom attribute
        if (attrs != null) {
            // The array is recycled straight after the single read.
            TypedArray typedArray = context.obtainStyledAttributes(attrs, StyleableIds.typefaceAttrs, defStyle, 0);
            typefaceType = typedArray.getInt(StyleableIds.typefaceAttrIndex, 0);
            typedArray.recycle();
        }

        applyTypeface(context, typefaceType);
        // Lets a touch give the field focus.
        setFocusableInTouchMode(true);

        Context appContext = context.getApplicationContext();
        if (appContext instanceof ServiceListener) {
            actionHandler = ((ServiceListener) appContext).getServiceStatus();
        }
    }

    @Override
    public ClipData getClipData() {
        // Yields null when there is no handler, so callers get no clip.
        return actionHandler != null ? actionHandler.getClipData() : null;
    }

    /**
     * This method attempts to load and apply the desired typeface.
     * @param context The current context
     * @param typefaceType The typeface style attribute value
     * @return True on success, false on failure
     */
    public boolean applyTypeface(Context context, int typefaceType) {
        // TypefaceLoader decides the font for the style. On null the current font stays and false
        // is returned.
        Typeface typeface = TypefaceLoader.getTypefaceForStyle(context, typefaceType);

        if (null != typeface) {
            setTypeface(typeface);
            return true;
        }

        return false;
    }

    /**
     * Notifies the listener hub of text changes
     */
    @Override
    protected void onTextChanged(CharSequence text, int start, int before, int count) {
        super.onTextChanged(text, start, before, count);

        // Looked up in Koin on every change, not cached. Listeners are only told that something
        // changed.
        ListenerHub hub = KoinJavaComponent.get(ListenerHub.class);
        hub.notifyListeners();
    }

    /**
     * Hook to ContextMenu click events
     */
    @Override
    public boolean onTextContextMenuItem(int id) {
        boolean handled = false;
        if (actionHandler != null) {
            // When the handler reports true, it has performed the item itself. Super is then
            // bypassed, so the default action for the id is not run a second time.
            handled = actionHandler.handleTextAction(this, id);
            if (handled) {
                // Since the request has already been handled, force the context menu
                // to close by simulating a BACK button press.
                dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
                return true;
            }
        }
        return super.onTextContextMenuItem(id);
    }

    @Override
    public ActionMode startActionMode(ActionMode.Callback callback) {
        // The handler passed to the wrapper may be null.
        return super.startActionMode(new FilteredActionModeCallback(actionHandler, callback));
    }

    @Override
    public ActionMode startActionMode(ActionMode.Callback callback, int type) {
        FilteredActionModeCallback callback1 = new FilteredActionModeCallback(actionHandler, callback);
        // The type and ActionModeCallbackWrapper reach super only from API 23. Earlier levels drop
        // the type and use the single-argument form.
        if (Build.VERSION.SDK_INT >= 23)
            return super.startActionMode(new ActionModeCallbackWrapper(callback1), type);
        else
            return super.startActionMode(callback1);
    }
}
