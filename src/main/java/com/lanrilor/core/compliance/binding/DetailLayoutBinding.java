/*
 * Binds a detail view tree that the caller has already inflated. bind looks up thirteen children
 * by their ComplianceViewIds IDs and stops with a NullPointerException naming the first one
 * absent. It then builds the instance through the private constructor, which exposes eight of
 * those views as public final fields.
 */
package com.lanrilor.core.compliance.binding;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.lanrilor.core.compliance.ComplianceViewIds;

/**
 * View binding for the compliance detail layout.
 */
public final class DetailLayoutBinding {

    public final RelativeLayout headerLayout;
    public final TextView titleText;
    public final TextView subtitleText;
    public final TextView valueText;
    public final RelativeLayout actionLayout;
    public final TextView statusText;
    public final RelativeLayout detailLayout;
    public final TextView footerText;

    /**
     * Receives the root and all thirteen looked-up children, but stores only the eight views that
     * are exposed as fields. The root and the other five are checked in bind and then dropped.
     */
    private DetailLayoutBinding(
            ScrollView rootView,
            TextView infoDescriptionText,
            RelativeLayout headerLayout,
            TextView titleText,
            TextView subtitleText,
            TextView headerExtraText,
            TextView valueText,
            RelativeLayout actionLayout,
            TextView actionExtraText,
            TextView statusText,
            RelativeLayout detailLayout,
            TextView bodyDescriptionText,
            TextView warningText,
            TextView footerText) {
        this.headerLayout = headerLayout;
        this.titleText = titleText;
        this.subtitleText = subtitleText;
        this.valueText = valueText;
        this.actionLayout = actionLayout;
        this.statusText = statusText;
        this.detailLayout = detailLayout;
        this.footerText = footerText;
    }

    /**
     * Checks children in a fixed order and throws at the first one missing, so a layout lacking
     * two views reports only the earlier of them. The single id variable is reassigned before each
     * lookup so the shared error path can name whichever ID failed.
     */
    public static DetailLayoutBinding bind(
            View rootView) {
        int id;

        TextView infoDescriptionText;
        id = ComplianceViewIds.detailUnusedId1;
        // findViewById searches rootView and its whole subtree, so a match may be nested at any
        // depth.
        infoDescriptionText = rootView.findViewById(id);
        if (infoDescriptionText == null) {
            throw missingId(rootView, id);
        }

        RelativeLayout headerLayout;
        id = ComplianceViewIds.detailHeaderLayoutId;
        headerLayout = rootView.findViewById(id);
        if (headerLayout == null) {
            throw missingId(rootView, id);
        }

        TextView titleText;
        id = ComplianceViewIds.detailTitleId;
        titleText = rootView.findViewById(id);
        if (titleText == null) {
            throw missingId(rootView, id);
        }

        TextView subtitleText;
        id = ComplianceViewIds.detailSubtitleId;
        subtitleText = rootView.findViewById(id);
        if (subtitleText == null) {
            throw missingId(rootView, id);
        }

        TextView headerExtraText;
        id = ComplianceViewIds.detailUnusedId2;
        headerExtraText = rootView.findViewById(id);
        if (headerExtraText == null) {
            throw missingId(rootView, id);
        }

        TextView valueText;
        id = ComplianceViewIds.detailValueId;
        valueText = rootView.findViewById(id);
        if (valueText == null) {
            throw missingId(rootView, id);
        }

        RelativeLayout actionLayout;
        id = ComplianceViewIds.detailActionLayoutId;
        actionLayout = rootView.findViewById(id);
        if (actionLayout == null) {
            throw missingId(rootView, id);
        }

        TextView actionExtraText;
        id = ComplianceViewIds.detailUnusedId3;
        actionExtraText = rootView.findViewById(id);
        if (actionExtraText == null) {
            throw missingId(rootView, id);
        }

        TextView statusText;
        id = ComplianceViewIds.detailStatusId;
        statusText = rootView.findViewById(id);
        if (statusText == null) {
            throw missingId(rootView, id);
        }

        RelativeLayout detailLayout;
        id = ComplianceViewIds.detailBodyLayoutId;
        detailLayout = rootView.findViewById(id);
        if (detailLayout == null) {
            throw missingId(rootView, id);
        }

        TextView bodyDescriptionText;
        id = ComplianceViewIds.detailUnusedId4;
        bodyDescriptionText = rootView.findViewById(id);
        if (bodyDescriptionText == null) {
            throw missingId(rootView, id);
        }

        TextView warningText;
        id = ComplianceViewIds.detailUnusedId5;
        warningText = rootView.findViewById(id);
        if (warningText == null) {
            throw missingId(rootView, id);
        }

        TextView footerText;
        id = ComplianceViewIds.detailFooterId;
        footerText = rootView.findViewById(id);
        if (footerText == null) {
            throw missingId(rootView, id);
        }

        // The cast requires the root itself to be a ScrollView; any other root type throws
        // ClassCastException, and only after every child lookup has passed.
        return new DetailLayoutBinding(
                (ScrollView) rootView,
                infoDescriptionText, headerLayout, titleText,
                subtitleText, headerExtraText, valueText,
                actionLayout, actionExtraText, statusText,
                detailLayout, bodyDescriptionText,
                warningText, footerText);
    }

    /**
     * Returns rather than throws the exception, so each caller writes throw missingId(...) and the
     * compiler sees that branch end. getResourceName turns the numeric ID into its
     * package:type/entry name, and itself throws Resources.NotFoundException if the resources do
     * not know the ID.
     */
    private static NullPointerException missingId(
            View rootView, int id) {
        String resName = rootView.getResources().getResourceName(id);
        return new NullPointerException(
                "Missing required view with ID: " + resName);
    }
}
