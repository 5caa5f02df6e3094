/*
 * Button that picks one of four bundled Roboto font files from a typeface attribute and applies
 * it. If loading fails, it logs the error and keeps the current font.
 */
package com.lanrilor.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;

import com.lanrilor.core.StyleableIds;
import com.lanrilor.util.AppLogger;

/**
 * This Button additionally supports the use of custom typeface files.
 */
public class AWButton extends AppCompatButton {

    public AWButton(Context context) {
        super(context);
        initialize(context, null, 0);
    }

    public AWButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(context, attrs, 0);
    }

    public AWButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initialize(context, attrs, defStyleAttr);
    }

    private void initialize(Context context, AttributeSet attrs, int defStyleAttr) {
        TypedArray typedArray = null;
        // Style 4 is the default here, and like 0 it selects the regular face.
        int typefaceType = 4;

        // load our custom attribute
        if (attrs != null) {
            // Reads the value from the XML attributes or the default style, and recycles the array
            // at once after the read.
            typedArray = context.obtainStyledAttributes(attrs, StyleableIds.typefaceAttrs, defStyleAttr, 0);
            typefaceType = typedArray.getInt(StyleableIds.typefaceAttrIndex, 4);
            typedArray.recycle();
        }

        applyTypeface(context, typefaceType);
    }

    public boolean applyTypeface(Context context, int typefaceType) {
        String fileName;

        // Maps the attribute value to a file name: 1 is bold, 2 is light and 3 is medium. 0, 4 and
        // any other value, such as 7, fall through to Roboto-Regular.ttf.
        switch (typefaceType) {
            case 1:
                fileName = "Roboto-Bold.ttf";
                break;
            case 2:
                fileName = "Roboto-Light.ttf";
                break;
            case 3:
                fileName = "Roboto-Medium.ttf";
                break;
            case 4:
            case 0:
            default:
                fileName = "Roboto-Regular.ttf";
                break;
        }

        Typeface tf;
        try {
            // Any exception from loading is caught and logged, and the method returns false
            // without changing the font.
            tf = TypefaceLoader.loadTypeface(context, fileName);
        } catch (Exception e) {
            AppLogger.error("Could not get typeface: " + e.getMessage());
            return false;
        }
        setTypeface(tf);
        return true;
    }
}
