/*
 * Bottom action bar with a primary button, an optional secondary button, a message and a progress
 * bar, all inflated from a layout. Showing progress swaps both buttons for the spinner, and
 * setting either button's text ends progress again. Visibility changes slide the bar vertically
 * over 200 ms. pendingVisibility tracks the requested state, so a repeated request during an
 * animation is ignored.
 */
package com.lanrilor.simplifiedenrollment.views;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewPropertyAnimator;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Keep;
import androidx.core.content.ContextCompat;

import com.lanrilor.core.Colors;
import com.lanrilor.core.Layouts;
import com.lanrilor.core.MenuIds;
import com.lanrilor.core.ResourceIdsR;

@Keep
public class AWNextActionView extends RelativeLayout {

    RelativeLayout container;
    Button action;
    Button secondaryAction;
    TextView message;
    ProgressBar progressBar;

    private Animator.AnimatorListener animatorListener;

    /**
     * Target visibility of a running slide; null when no animation is pending.
     */
    private Integer pendingVisibility;

    public AWNextActionView(final Context context) {
        super(context);
        createView(context);
        // Code-only construction gets no inflate callback, so onFinishInflate is called directly
        // to bind the children and apply the default label.
        onFinishInflate();
    }

    public AWNextActionView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        createView(context);
    }

    public AWNextActionView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        createView(context);
    }

    public AWNextActionView(final Context context, final AttributeSet attrs, final int defStyleAttr, final int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        createView(context);
    }

    private void createView(final Context context) {

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(Layouts.nextActionViewLayout, this);
    }

    protected void onFinishInflate() {
        super.onFinishInflate();

        container = (RelativeLayout) findViewById(MenuIds.container);
        action = (Button) findViewById(MenuIds.action);
        secondaryAction = (Button) findViewById(MenuIds.secondaryAction);
        message = (TextView) findViewById(MenuIds.message);
        progressBar = (ProgressBar) findViewById(MenuIds.progressBar);
        // The indeterminate spinner is tinted with SRC_IN, which keeps the drawable's shape and
        // replaces its color.
        progressBar.getIndeterminateDrawable().setColorFilter(ContextCompat.getColor(getContext(), Colors.progressBarColor), android.graphics.PorterDuff.Mode.SRC_IN);
        // setDefaultTheme goes through setAction, which also ends progress; the secondary button
        // is then forced GONE regardless.
        setDefaultTheme();
        secondaryAction.setVisibility(View.GONE);
    }

    public void setAction(CharSequence text) {
        action.setText(text);
        // Setting a label ends any progress state and shows the primary button again.
        showProgress(false);
    }

    public void setActionColor(int color) {
        // One text color is applied to both buttons and the message.
        action.setTextColor(color);
        secondaryAction.setTextColor(color);
        message.setTextColor(color);
    }

    public void setAnimationListener(Animator.AnimatorListener listener) {
        this.animatorListener = listener;
    }

    public void setBackgroundColor(int color) {
        // Colors the inner container rather than this RelativeLayout.
        container.setBackgroundColor(color);
    }

    /*
    Sets the default action label
     */
    protected void setDefaultTheme() {
        Resources res = getResources();
        setAction(res.getString(ResourceIdsR.nextActionLabel));
    }

    public void setMessage(CharSequence text) {
        message.setText(text);
    }

    public void setOnClickListener(final OnClickListener listener) {
        // Clicks go to the primary button, not to the whole view.
        action.setOnClickListener(listener);
    }

    public void setOnClickListenerSecondaryAction(OnClickListener listener) {
        secondaryAction.setOnClickListener(listener);
    }

    public void setSecondaryAction(CharSequence text) {
        // The secondary button is made visible and progress mode ends.
        secondaryAction.setVisibility(View.VISIBLE);
        secondaryAction.setText(text);
        showProgress(false);
    }

    public void setVisibility(int visibility) {
        // The comparison uses the target of a running animation when there is one, so a second
        // GONE request during a slide starts no new animation.
        int current = pendingVisibility != null ? pendingVisibility : getVisibility();
        if (current == visibility) {
            return;
        }
        pendingVisibility = visibility;

        // The view stays VISIBLE during the slide so the motion is seen; the requested visibility
        // is applied only when the animation ends.
        super.setVisibility(View.VISIBLE);

        ViewPropertyAnimator animator = null;
        if (visibility == View.VISIBLE) {
            // Showing starts one height below and moves up by that height: with height 120 the bar
            // goes from 120 to 0. Hiding slides to translation 120.
            setTranslationY(getHeight());
            animator = animate().translationYBy(-getHeight());
        } else {
            animator = animate().translationY(getHeight());
        }

        animator.setDuration(200).setListener(new AnimatorListenerAdapter() {
            private boolean cancelled;

            @Override
            public void onAnimationCancel(Animator animation) {
                super.onAnimationCancel(animation);
                cancelled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // A cancelled animation neither applies its target nor clears pendingVisibility.
                if (!cancelled) {
                    pendingVisibility = null;
                    AWNextActionView.super.setVisibility(visibility);
                }
                // The external listener is told of every end, cancelled or not.
                if (animatorListener != null) {
                    animatorListener.onAnimationEnd(animation);
                }
            }
        }).start();
    }

    public void showProgress(boolean showProgress) {
        if (showProgress) {
            progressBar.setVisibility(View.VISIBLE);
            action.setVisibility(View.GONE);
            secondaryAction.setVisibility(View.GONE);
        } else {
            progressBar.setVisibility(View.GONE);
            action.setVisibility(View.VISIBLE);
            // The secondary button returns only if it has a label, so an unset secondary action
            // stays hidden after progress.
            if (!TextUtils.isEmpty(secondaryAction.getText())) {
                secondaryAction.setVisibility(View.VISIBLE);
            }
        }
    }
}
