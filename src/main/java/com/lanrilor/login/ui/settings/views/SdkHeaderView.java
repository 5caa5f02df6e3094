/*
 * Renders one settings header row from a CustomHeader. bindHeader looks up the standard android
 * title, summary and icon views, stores the header, then fills the texts and icon from it. Empty
 * texts and a zero icon resource hide their views. A disabled header dims them and marks its texts
 * as disabled for accessibility.
 */
package com.lanrilor.login.ui.settings.views;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanrilor.core.Strings;
import com.lanrilor.login.ui.settings.model.CustomHeader;

public class SdkHeaderView extends LinearLayout {

    protected TextView titleView;
    protected TextView summaryView;
    protected ImageView iconView;

    /**
     * Set by bindHeader; the update methods read it, so they must not run before a header is
     * bound.
     */
    private CustomHeader header;

    public SdkHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SdkHeaderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private void bindViews() {
        titleView = findViewById(android.R.id.title);
        summaryView = findViewById(android.R.id.summary);
        iconView = findViewById(android.R.id.icon);
    }

    private void updateIcon() {
        // Zero means the header has no icon.
        if (header.iconRes == 0) {
            iconView.setVisibility(View.GONE);
        } else {
            iconView.setVisibility(View.VISIBLE);
            iconView.setImageResource(header.iconRes);

            // A nonzero viewType is passed to setColorFilter as the tint color.
            if (header.viewType != 0) {
                iconView.setColorFilter(header.viewType);
            }

            if (header.isDisabled()) {
                iconView.setAlpha(0.45f);
            }
        }
    }

    private void setTextOrHide(TextView view, CharSequence text, boolean isDisabled) {
        // Null or empty text hides the view, so a row without a summary shows only its title.
        if (TextUtils.isEmpty(text)) {
            view.setVisibility(View.GONE);
        } else {
            view.setVisibility(View.VISIBLE);
            view.setText(text);
            view.setContentDescription(text);

            if (isDisabled) {
                // For a disabled header titled Sync, the description becomes Sync, a space and the
                // localized disabled string, while the visible text stays Sync.
                String contentDescription = text + " " + getResources().getString(Strings.disabled);
                view.setContentDescription(contentDescription);
                view.setAlpha(0.45f);
            }
        }
    }

    protected void updateSummary() {
        // Protected so subclasses can refresh the summary after changing the header's state.
        setTextOrHide(summaryView, header.getSummary(getResources()), header.isDisabled());
    }

    private void updateTitle() {
        setTextOrHide(titleView, header.getTitle(getResources()), header.isDisabled());
    }

    public void bindHeader(CustomHeader header) {
        bindViews();
        this.header = header;
        updateTitle();
        updateSummary();
        updateIcon();
    }
}
