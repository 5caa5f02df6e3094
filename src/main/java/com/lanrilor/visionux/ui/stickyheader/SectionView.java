/*
 * A section-title row that shows a GroupItem through a data-binding layout and forwards taps on
 * its title text to an optional EditClickListener. The binding is created in onFinishInflate, so
 * setViewModel and the click wiring work only after inflation. setActive writes straight to the
 * current model and needs setViewModel to have run first.
 */
package com.lanrilor.visionux.ui.stickyheader;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.databinding.DataBindingUtil;

import com.lanrilor.visionux.ui.stickyheader.adapter.model.GroupItem;

import app.databinding.StickyTitleBinding;

public class SectionView extends RowView {

    public interface EditClickListener {
        void onEditClick();
    }

    private GroupItem viewModel;
    private StickyTitleBinding binding;
    private EditClickListener editClickListener;

    public SectionView(Context context) {
        super(context);
    }

    public SectionView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Matches View.OnClickListener so it can be passed as a method reference. The tapped view is
     * ignored, and nothing happens when no listener is set.
     */
    private void notifyEditClick(View view) {
        if (editClickListener != null)
            editClickListener.onEditClick();
    }

    public GroupItem getViewModel() {
        return viewModel;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        binding = (StickyTitleBinding) DataBindingUtil.bind(getRootView());
    }

    public void setActive(boolean z) {
        viewModel.setSelected(z);
    }

    public void setOnEditClickListener(EditClickListener editClickListener) {
        this.editClickListener = editClickListener;
    }

    public void setViewModel(GroupItem model) {
        viewModel = model;
        binding.setItem(viewModel);
        // The click handler is reattached on every bind, so a listener set later through
        // setOnEditClickListener still takes effect.
        binding.titleText.setOnClickListener(this::notifyEditClick);
    }
}
