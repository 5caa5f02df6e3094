/*
 * Shows a button label that can be swapped for a spinning progress indicator while work is
 * running. It inflates a layout with a text view and a progress bar into this FrameLayout. When
 * built from XML, the label text and the two colors are read from styled attributes into fields,
 * then applied in onFinishInflate once the child views can be found. The progress bar starts GONE,
 * and setProgressing toggles which of the two children is shown.
 */
package com.lanrilor.simplifiedenrollment.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.lanrilor.core.ColorIds;
import com.lanrilor.core.MenuIds;
import com.lanrilor.core.Layouts;
import com.lanrilor.core.StyleableIds;

public class AWPreferenceProgressButton extends FrameLayout

{
    protected TextView textView;

    protected ProgressBar progressBar;

    private String text;

    private int progressColor;

    private int textColor;


    public AWPreferenceProgressButton(Context context)
    {
        super(context);

        inflateView(context);

        // onFinishInflate does not run for a view built in code, so the child views are looked up here.
        textView = (TextView) findViewById(MenuIds.progressButtonText);
        progressBar = (ProgressBar) findViewById(MenuIds.progressButtonProgress);
        progressBar.setVisibility(View.GONE);
    }


    public AWPreferenceProgressButton(Context context, AttributeSet attrs)
    {
        super(context, attrs);

        // Attributes are read before inflation and kept in fields because the child views they
        // style are not looked up until onFinishInflate.
        readAttributes(context, attrs);
        inflateView(context);
    }


    public AWPreferenceProgressButton(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);

        readAttributes(context, attrs);
        inflateView(context);
    }


    protected void inflateView(Context context)
    {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Passing this as the root attaches the inflated views as children of this FrameLayout,
        // which is what lets findViewById on this view find them afterwards.
        inflater.inflate(Layouts.preferenceProgressButton, this);
    }


    protected void readAttributes(Context context, AttributeSet attrs)
    {
        // Both default-style arguments are 0, so values come from the tag's attributes and theme,
        // and an unset color falls back to the color resources below.
        TypedArray attributes = context.getTheme()
            .obtainStyledAttributes(attrs, StyleableIds.preferenceProgressButton, 0, 0);

        try
        {
            // Null when the attribute is absent; TextView.setText shows null as empty text.
            text = attributes.getString(StyleableIds.preferenceProgressButtonText);
            progressColor = attributes.getColor(StyleableIds.preferenceProgressButtonProgressColor,
                ContextCompat.getColor(getContext(), ColorIds.defaultProgressColor));
            textColor = attributes.getColor(StyleableIds.preferenceProgressButtonTextColor,
                ContextCompat.getColor(getContext(), ColorIds.defaultTextColor));
        }
        finally
        {
            // Recycling in finally returns the TypedArray even if reading a value throws.
            attributes.recycle();
        }
    }


    @Override
    protected void onFinishInflate()
    {
        super.onFinishInflate();


        // For a view inflated from XML the child views are looked up here, so every setter needs
        // onFinishInflate to have run first.
        textView = (TextView) findViewById(MenuIds.progressButtonText);
        setText(text);
        setTextColor(textColor);

        progressBar = (ProgressBar) findViewById(MenuIds.progressButtonProgress);
        setProgressColor(progressColor);
        progressBar.setVisibility(View.GONE);
    }


    public void setProgressColor(int color)
    {
        // SRC_IN keeps the drawable's shape and alpha but replaces its color, and only the
        // indeterminate drawable is tinted.
        progressBar.getIndeterminateDrawable().setColorFilter(color, PorterDuff.Mode.SRC_IN);
    }


    public void setProgressing(boolean isProgressing)
    {
        // The two children swap visibility so only one is shown; INVISIBLE keeps the hidden
        // child's layout space, so the button's size stays the same.
        textView.setVisibility(isProgressing ? View.INVISIBLE : View.VISIBLE);
        progressBar.setVisibility(isProgressing ? View.VISIBLE : View.INVISIBLE);
    }


    public void setText(String text)
    {
        textView.setText(text);
    }


    public void setTextColor(int textColor)
    {
        textView.setTextColor(textColor);
    }
}
