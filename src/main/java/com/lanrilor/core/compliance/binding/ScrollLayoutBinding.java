/*
 * Inflates or binds the scroll layout and hands callers its action button, title, message and icon
 * views, plus the ScrollView root. The one-argument inflate forwards with no parent. The
 * three-argument inflate builds the tree and calls bind. bind checks five children in order, then
 * builds the instance through the private constructor.
 */
package com.lanrilor.core.compliance.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.lanrilor.core.compliance.ComplianceLayoutIds;
import com.lanrilor.core.compliance.ComplianceViewIds;

/**
 * View binding for the compliance scroll layout.
 */
public final class ScrollLayoutBinding {

    /**
     * Unlike the child views, the root is reached through getRootView rather than a public field.
     */
    private final ScrollView rootView;

    public final Button actionButton;
    public final TextView titleText;
    public final TextView messageText;
    public final ImageView iconImage;

    /**
     * extraText is looked up and checked in bind but not stored, so the layout must still contain
     * it even though callers cannot reach it.
     */
    private ScrollLayoutBinding(
            ScrollView rootView,
            Button actionButton,
            TextView titleText,
            TextView messageText,
            ImageView iconImage,
            TextView extraText) {
        this.rootView = rootView;
        this.actionButton = actionButton;
        this.titleText = titleText;
        this.messageText = messageText;
        this.iconImage = iconImage;
    }

    public ScrollView getRootView() {
        return rootView;
    }

    public static ScrollLayoutBinding inflate(
            LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static ScrollLayoutBinding inflate(
            LayoutInflater inflater,
            ViewGroup parent,
            boolean attachToParent) {
        int layoutId = ComplianceLayoutIds.scrollLayoutId;
        // Inflates unattached so that root is the layout's own ScrollView rather than the parent.
        // With attachToParent true, parent must be non-null or addView throws.
        View root = inflater.inflate(layoutId, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * Throws at the first absent child, in the order button, title, message, icon, extra. The
     * final cast requires the root to be a ScrollView, or it throws ClassCastException.
     */
    public static ScrollLayoutBinding bind(
            View rootView) {
        int id;

        Button actionButton;
        id = ComplianceViewIds.actionButtonId;
        actionButton = rootView.findViewById(id);
        if (actionButton == null) {
            throw missingId(rootView, id);
        }

        TextView titleText;
        id = ComplianceViewIds.scrollTitleId;
        titleText = rootView.findViewById(id);
        if (titleText == null) {
            throw missingId(rootView, id);
        }

        TextView messageText;
        id = ComplianceViewIds.scrollMessageId;
        messageText = rootView.findViewById(id);
        if (messageText == null) {
            throw missingId(rootView, id);
        }

        ImageView iconImage;
        id = ComplianceViewIds.scrollIconId;
        iconImage = rootView.findViewById(id);
        if (iconImage == null) {
            throw missingId(rootView, id);
        }

        TextView extraText;
        id = ComplianceViewIds.scrollExtraId;
        extraText = rootView.findViewById(id);
        if (extraText == null) {
            throw missingId(rootView, id);
        }

        return new ScrollLayoutBinding(
                (ScrollView) rootView, actionButton,
                titleText, messageText, iconImage, extraText);
    }

    /**
     * Returns the exception for the caller to throw. getResourceName turns the ID into its full
     * resource name for the message.
     */
    private static NullPointerException missingId(
            View rootView, int id) {
        String resName = rootView.getResources().getResourceName(id);
        return new NullPointerException(
                "Missing required view with ID: " + resName);
    }
}
