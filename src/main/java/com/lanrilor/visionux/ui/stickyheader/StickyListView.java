/*
 * An expandable list that tracks one selected child item across clicks and then hands each click
 * on to the caller's listener. setOnChildClickListener stores the caller's listener and registers
 * the internal one in its place. setAdapter requires an AbstractStickyExpandableListAdapter, whose
 * refreshing flag and selection provider the internal listener reads. On a click it clears the
 * previous selection, either on its visible DetailView or directly on the model. It then marks the
 * clicked row selected, rebinds it and delegates.
 */
package com.lanrilor.visionux.ui.stickyheader;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.Toast;

import com.lanrilor.visionux.ui.stickyheader.adapter.AbstractStickyExpandableListAdapter;
import com.lanrilor.visionux.ui.stickyheader.adapter.model.ChildItem;

public class StickyListView extends ExpandableListView {

    private ChildItem selectedModel;

    private final OnChildClickListener childClickListener = new OnChildClickListener() {
        @Override
        public boolean onChildClick(ExpandableListView adapterView, View view, int i, int i2, long j) {

            // While the adapter is refreshing, clicks are consumed with a toast, and neither the
            // selection nor the caller's listener is touched.
            if (sectionAdapter.refreshing) {
                Toast.makeText(getContext(), "refreshing", Toast.LENGTH_SHORT).show();
                return true;
            }

            // Get the selected model when none has been selected yet
            if (selectedModel == null && sectionAdapter.selectionProvider != null) {
                selectedModel = sectionAdapter.selectionProvider.getSelectedItem();
            }

            boolean found = false;

            // Search for the selected item in the current list
            for (int pos = 0; pos < getChildCount(); pos++) {
                final View child = getChildAt(pos);

                if (child instanceof DetailView) {
                    final DetailView detailView = ((DetailView) child);

                    final ChildItem model = detailView.getViewModel();
                    // Matching uses ChildItem.equals rather than identity. The row is rebound
                    // after its flag is cleared so its binding shows the change.
                    if (model.equals(selectedModel)) {

                        // Update the selected child
                        detailView.getViewModel().setSelected(false);
                        detailView.setViewModel(model);
                        found = true;
                        break;
                    }
                }
            }

            // The selected model is not among the visible rows, so clear its selection directly
            if (!found && selectedModel != null) {
                selectedModel.setSelected(false);
            }

            // Update the newly selected item
            if (view instanceof DetailView) {
                DetailView detailView = ((DetailView) view);
                ChildItem model = detailView.getViewModel();
                model.setSelected(true);
                detailView.setViewModel(model);
                // The clicked row's model becomes the new reference, which the next click clears.
                selectedModel = detailView.getViewModel();
            }

            // The caller's listener decides the return value, which tells the framework whether
            // the click was handled.
            return userClickListener.onChildClick(adapterView, view, i, i2, j);

        }
    };

    private OnChildClickListener userClickListener;

    public StickyListView(Context context) {
        super(context);
    }

    public StickyListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ChildItem getSelectedModel() {
        return selectedModel;
    }

    public AbstractStickyExpandableListAdapter getSectionAdapter() {
        return sectionAdapter;
    }

    private AbstractStickyExpandableListAdapter sectionAdapter;

    @Override
    public void setAdapter(ExpandableListAdapter adapter) {
        super.setAdapter(adapter);
        // Only a AbstractStickyExpandableListAdapter is accepted; any other adapter type fails the cast.
        sectionAdapter = (AbstractStickyExpandableListAdapter) adapter;
    }

    @Override
    public void setOnChildClickListener(OnChildClickListener onChildClickListener) {
        this.userClickListener = onChildClickListener;
        // Only the internal listener is registered with the framework, so selection tracking
        // always runs before the caller's listener.
        super.setOnChildClickListener(childClickListener);
    }

}
