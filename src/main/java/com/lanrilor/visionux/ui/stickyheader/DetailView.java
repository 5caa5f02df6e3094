/*
 * A list row that shows a ChildItem through a data-binding layout and indents its header icon by
 * the item's level. onFinishInflate creates the binding from the root view, so setViewModel works
 * only after inflation. setViewModel then pushes the item into the binding and recomputes the
 * icon's left margin and visibility.
 */
package com.lanrilor.visionux.ui.stickyheader;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.databinding.DataBindingUtil;

import com.lanrilor.visionux.ui.stickyheader.adapter.model.ChildItem;

import vision.ux.ui.res.ComplianceHelper;
import app.databinding.StickyHeaderBinding;

public class DetailView extends RowView {

    private ChildItem viewModel;
    private StickyHeaderBinding binding;

    public DetailView(Context context) {
        super(context);
    }

    public DetailView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DetailView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Left margin in pixels. Level 0 or below gives 0; otherwise the INDENT_WIDTH dimension is
     * multiplied by the level, so a 16px width at level 3 gives 48px.
     */
    private int getIndent(int level) {
        if (level <= 0)
            return 0;
        int indent_size = getContext().getResources().getDimensionPixelSize(ComplianceHelper.INDENT_WIDTH);
        return indent_size * level + 0;
    }

    public ChildItem getViewModel() {
        return viewModel;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        binding = (StickyHeaderBinding) DataBindingUtil.bind(getRootView());
    }

    public void setViewModel(ChildItem model) {
        viewModel = model;
        binding.setItem(viewModel);
        ImageView imageView = binding.headerIcon;
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) imageView.getLayoutParams();
        // Only the left margin carries the indent; top, right and bottom are overwritten with 0 on
        // every bind.
        params.setMargins(getIndent(viewModel.getLevel()), 0, 0, 0);
        imageView.setLayoutParams(params);
        // Type 1 removes the icon from layout with GONE. Type 0 with no children uses INVISIBLE,
        // which hides the icon but keeps its space. Every other case shows it.
        if (viewModel.getType() == 1) {
            imageView.setVisibility(GONE);
        } else if (viewModel.getType() == 0 && viewModel.getChildCount() == 0) {
            imageView.setVisibility(INVISIBLE);
        } else {
            imageView.setVisibility(VISIBLE);
        }
    }
}
