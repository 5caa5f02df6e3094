package com.lanrilor.ui.widget;

import android.content.ClipData;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.os.Build;
import android.util.AttributeSet;
import android.view.ActionMode;
import android.view.KeyEvent;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatTextView;

import com.lanrilor.core.StyleableIds;

import ui.actionmode.ActionModeCallbackWrapper;
import ui.actionmode.FilteredActionModeCallback;
import app.clipboard.ClipDataProvider;
import app.clipboard.ServiceListener;
import app.clipboard.ServiceStatus;

/**
 * This TextView additionally supports the use of custom typefaces.
 */
public class AWTextView extends AppCompatTextView implements ClipDataProvider {

    /**
     * Used only by the action mode wrappers; the context menu hook below looks the handler up
     * again.
     */
    private ServiceStatus actionHandler = null;

    public AWTextView(Context context) {
        super(context);
        initialize(context, null, 0);
    }

    public AWTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(context, attrs, 0);
    }

    public AWTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initialize(context, attrs, defStyle);
    }

    /**
     * Unlike the editable fields, this does not change touch focusability.
     */
    private void initialize(Context context, AttributeSet attrs, int defStyle) {
        int typefaceType = 0;

        // load our custom attribute
        if (attrs != null) {
            TypedArray typedArray = context.obtainStyledAttributes(attrs, StyleableIds.typefaceAttrs, defStyle, 0);
            typefaceType = typedArray.getInt(StyleableIds.typefaceAttrIndex, 0);
            typedArray.recycle();
        }

        applyTypeface(context, typefaceType);

        Context appContext = context.getApplicationContext();
        if (appContext instanceof ServiceListener) {
            actionHandler = ((ServiceListener) appContext).getServiceStatus();
        }
    }

    @Override
    public ClipData getClipData() {
        // a plain text view offers no paste, so it provides no clip data.
        return null;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // A new touch while text is selected first drops that selection, so a stale selection does
        // not survive the next gesture.
        if ((getSelectionStart() != getSelectionEnd()) && (event.getActionMasked() == MotionEvent.ACTION_DOWN)) {
            CharSequence selectedText = getText();
            // Re-setting the same CharSequence keeps the content but loses any spans tied to the
            // old selection.
            setText(null); // resetting the text clears the current selection
            setText(selectedText);
        }

        return super.dispatchTouchEvent(event);
    }

    /**
     * This method attempts to load and apply the desired typeface.
     * @param context The current context
     * @param typefaceType The typeface style attribute value
     * @return True on success, false on failure
     */
    public boolean applyTypeface(Context context, int typefaceType) {
        Typeface typeface = TypefaceLoader.getTypefaceForStyle(context, typefaceType);

        if (null != typeface) {
            setTypeface(typeface);
            return true;
        }

        return false;
    }

    /**
     * Hook to ContextMenu click events
     */
    @Override
    public boolean onTextContextMenuItem(int id) {

        // Let the application's service handler process the item if it provides one.
        Context appContext = getContext().getApplicationContext();
        if (appContext instanceof ServiceListener) {
            // Fetched fresh on each call; a ServiceListener that returns null here would throw on
            // the next line.
            ServiceStatus serviceStatus = ((ServiceListener) appContext).getServiceStatus();
            boolean handled = serviceStatus.handleTextAction(this, id);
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
        // Wrapping happens even when actionHandler is null, so FilteredActionModeCallback must
        // accept a null handler.
        return super.startActionMode(new FilteredActionModeCallback(actionHandler, callback));
    }

    @Override
    public ActionMode startActionMode(ActionMode.Callback callback, int type) {
        FilteredActionModeCallback callback1 = new FilteredActionModeCallback(actionHandler, callback);
        // The typed overload exists from API 23; older releases fall back to the untyped call and
        // drop the type.
        if (Build.VERSION.SDK_INT >= 23)
            return super.startActionMode(new ActionModeCallbackWrapper(callback1), type);
        else
            return super.startActionMode(callback1);
    }
}
