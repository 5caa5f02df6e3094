/*
 * Binds a feature item row by finding its title text view, check box and subtitle text view, and
 * keeps them as final fields. bind looks them up in that order and stops at the first missing
 * view, reporting its resource name.
 */
package com.lanrilor.feature.viewholder;

import android.view.View;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanrilor.feature.ViewIds;

public final class FeatureItemBinding {
    public final TextView title;
    public final CheckBox checkBox;
    public final TextView subtitle;

    private FeatureItemBinding(RelativeLayout rootView, TextView title, CheckBox checkBox, TextView subtitle) {
        this.title = title;
        this.checkBox = checkBox;
        this.subtitle = subtitle;
    }

    public static FeatureItemBinding bind(View rootView) {
        // Holds the id of the view being looked up, so a missing one can be reported
        int viewId = ViewIds.titleId;
        TextView title = (TextView) rootView.findViewById(viewId);
        if (title != null) {
            viewId = ViewIds.checkBoxId;
            CheckBox checkBox = (CheckBox) rootView.findViewById(viewId);
            if (checkBox != null) {
                viewId = ViewIds.subtitleId;
                TextView subtitle = (TextView) rootView.findViewById(viewId);
                if (subtitle != null) {
                    // The root must be a RelativeLayout, or this cast throws ClassCastException.
                    return new FeatureItemBinding((RelativeLayout) rootView, title, checkBox, subtitle);
                }
            }
        }
        // viewId still holds the id whose lookup failed. For example, it holds the check box id
        // when the title was found but the check box was not.
        String missingId = rootView.getResources().getResourceName(viewId);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
