/*
 * Inflates or binds the recycler layout and exposes its single RecyclerView. Both inflate
 * overloads end in bind, which looks the list up by ID and fails with a NullPointerException
 * naming the missing resource.
 */
package com.lanrilor.core.compliance.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.lanrilor.core.compliance.ComplianceLayoutIds;
import com.lanrilor.core.compliance.ComplianceViewIds;

/**
 * View binding for the compliance recycler layout.
 */
public final class RecyclerLayoutBinding {

    public final RecyclerView recyclerView;

    private RecyclerLayoutBinding(
            LinearLayout rootLayout,
            RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
    }

    public static RecyclerLayoutBinding inflate(
            LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static RecyclerLayoutBinding inflate(
            LayoutInflater inflater,
            ViewGroup parent,
            boolean attachToParent) {
        int layoutId = ComplianceLayoutIds.recyclerLayoutId;
        // Inflating with attachToParent false makes inflate return the layout's own root instead
        // of the parent, which is what bind needs. A passed parent still supplies layout
        // parameters, and attachToParent true requires a non-null parent or addView throws.
        View root = inflater.inflate(layoutId, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static RecyclerLayoutBinding bind(
            View rootView) {
        int id = ComplianceViewIds.recyclerViewId;
        RecyclerView recyclerView = rootView.findViewById(id);
        if (recyclerView == null) {
            String resName = rootView.getResources()
                    .getResourceName(id);
            throw new NullPointerException(
                    "Missing required view with ID: " + resName);
        }
        // The root must be a LinearLayout, or the cast throws ClassCastException.
        return new RecyclerLayoutBinding(
                (LinearLayout) rootView, recyclerView);
    }
}
