/*
 * Overlays a pinned copy of the current section header on top of an expandable list and keeps it
 * in step while the list scrolls. On first attach it adopts a StickyListView child, or creates
 * one, and registers itself as that list's scroll listener. Each onScroll with data calls
 * refreshHeader, which uses the SectionIndexer to find the section of the first visible row. When
 * that section changes, updateStickyHeader builds a new SectionView in a FrameLayout added over
 * the list; otherwise updateHeaderOffset shifts that container by the position of the second
 * visible row. updateForeground then toggles the shadow drawable, and scroll events are passed on
 * to an optional outer listener.
 */
package com.lanrilor.visionux.ui.stickyheader;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.core.content.ContextCompat;

import vision.ux.ui.res.ColorRes;
import vision.ux.ui.res.ComplianceHelper;
import vision.ux.ui.res.ComplianceWorkScheduler;
import app.resources.DrawableRes;
import ui.extensions.UiExtensionsKt;
import vision.log.VisionLogger;

import com.lanrilor.visionux.ui.stickyheader.adapter.ViewProperties;
import com.lanrilor.visionux.ui.stickyheader.adapter.model.ChildItem;
import com.lanrilor.visionux.ui.stickyheader.adapter.model.GroupItem;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;

public class StickyHeaderExpandableListView extends FrameLayout implements AbsListView.OnScrollListener {

    /**
     * Maps an adapter position to the adapter position of its section header row. refreshHeader
     * compares the result with stickyPosition and passes it to updateStickyHeader, and header
     * clicks scroll to it.
     */
    public interface SectionIndexer {
        int getSectionForPosition(int i);
    }

    private Context context;

    public interface HeaderData {
        LinkedHashMap<GroupItem, ArrayList<ChildItem>> getItemsBySection();

        LinkedHashSet<SectionView> getSectionViews();
    }

    private Adapter adapter;
    private SectionIndexer indexer;
    private FrameLayout stickyContainer;
    private StickyListView listView;
    private SectionView stickyView;
    private AbsListView.OnScrollListener scrollListener;
    /**
     * Starts as 56dp in pixels. It is replaced by the pinned view's real or measured height once a
     * header is shown, and it is used both as the measure height and in the offset formula.
     */
    private int headerHeight;
    private boolean stickyHeaderEnabled = true;
    /**
     * Adapter position of the section currently pinned. It is -1 before any header, so the first
     * refreshHeader differs from any non-negative section position and builds one.
     */
    private int stickyPosition = -1;
    private boolean initialized;

    /**
     * Tapping the pinned header scrolls the list back to that section's own header row, except for
     * sections whose type is 1.
     */
    private final OnClickListener headerClickListener = new OnClickListener() {
        @Override
        public void onClick(View view) {
            if (stickyView != null) {
                if (stickyView.getViewModel().getSectionType() != 1) {
                    listView.smoothScrollToPosition(stickyPosition);
                }
            }
        }
    };

    public StickyHeaderExpandableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        headerHeight = (int) (UiExtensionsKt.convertDpToPixel(context, 56f));
    }

    public boolean isStickyHeaderEnabled() {
        return stickyHeaderEnabled;
    }

    public void setStickyHeaderEnabled(boolean stickyHeaderEnabled) {
        this.stickyHeaderEnabled = stickyHeaderEnabled;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The list lookup runs once, so later detach and reattach cycles keep the same list and
        // listener.
        if (!initialized) {
            ensureListView();
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Header updates and onScroll forwarding happen only while the section adapter has data.
        // Scroll-state changes are forwarded regardless.
        if (listView.getSectionAdapter() != null && listView.getSectionAdapter().hasData()) {
            refreshHeader(firstVisibleItem);
            if (scrollListener != null) {
                scrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
            }
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (scrollListener != null) {
            scrollListener.onScrollStateChanged(view, scrollState);
        }
    }

    /**
     * A null adapter is ignored, so any earlier adapter stays in use.
     */
    public void setAdapter(Adapter listAdapter) {
        if (listAdapter != null) {
            adapter = listAdapter;
        }
    }

    /**
     * Unlike setListView, this does not register this view as the list's scroll listener.
     */
    public void setChildListView(StickyListView listView2) {
        listView = listView2;
    }

    public void setIndexer(SectionIndexer indexer2) {
        indexer = indexer2;
    }

    public void setListView(StickyListView listView2) {
        listView = listView2;
        listView.setOnScrollListener(this);
    }

    public void setOnScrollListener(AbsListView.OnScrollListener onScrollListener) {
        scrollListener = onScrollListener;
    }

    /**
     * Rebuilds the pinned header for the section header at adapter position i. The row comes from
     * the adapter, and only a SectionView with a model and properties continues. Its model and
     * properties are copied into a newly inflated SectionView, measured to full width and
     * headerHeight. The old container is removed, and a new one sized to HEADER_HEIGHT plus
     * SHADOW_HEIGHT is added last, so it is drawn above the list with room for the shadow.
     */
    private void updateStickyHeader(int i) {
        View cellView = adapter.getView(i, null, this);
        SectionView headerView = (SectionView) LayoutInflater.from(getContext()).inflate(ComplianceWorkScheduler.SECTION_LAYOUT, null);
        if (cellView == null) {
            return;
        }
        if (cellView instanceof SectionView) {
            final SectionView header = (SectionView) cellView;
            if (header.getViewModel() == null) {
                return;
            }
            // Sections of type 1 get no pinned header. The current one is removed later through
            // post, which also sets stickyPosition to i.
            if (header.getViewModel().getSectionType() == 1) {
                if (stickyContainer != null) {
                    post(() -> clearStickyHeader(i));
                }
                return;
            }
            ViewProperties properties = getRowProperties(cellView);
            if (properties == null) {
                return;
            }
            headerView.setProperties(properties);
            headerView.setViewModel(header.getViewModel());

            int widthSpec = View.MeasureSpec.makeMeasureSpec(getWidth(), View.MeasureSpec.EXACTLY);
            int heightSpec = MeasureSpec.makeMeasureSpec(this.headerHeight, View.MeasureSpec.EXACTLY);
            headerView.measure(widthSpec, heightSpec);
            ViewGroup.LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, headerView.getMeasuredHeight(), Gravity.TOP);
            headerView.setLayoutParams(params);
            removeView(stickyContainer);
            stickyView = headerView;
            stickyContainer = new FrameLayout(getContext());
            int w = LayoutParams.MATCH_PARENT;
            int h = (int) (getResources().getDimension(ComplianceHelper.HEADER_HEIGHT) + getResources().getDimension(ComplianceHelper.SHADOW_HEIGHT));
            LayoutParams containerParams = new LayoutParams(w, h);
            stickyContainer.setLayoutParams(containerParams);
            stickyView.setBackgroundColor(ContextCompat.getColor(getContext(), ColorRes.SECTION_BACKGROUND));
            stickyView.setOnClickListener(headerClickListener);
            stickyContainer.addView(stickyView);
            addView(stickyContainer);
            this.stickyPosition = i;
            // getHeight is still 0 before the new view has been laid out, so the measured height
            // from the spec above is the fallback.
            headerHeight = stickyView.getHeight();
            if (headerHeight == 0) {
                headerHeight = stickyView.getMeasuredHeight();
            }
            stickyPosition = i;
            stickyContainer.setTranslationY(0);
            updateForeground();
        }
    }

    /**
     * Returns null for anything that is not a RowView, and every caller stops on null.
     */
    private ViewProperties getRowProperties(View cellView) {
        if(cellView == null)
            return null;
        if (cellView instanceof RowView) {
            RowView rowView = (RowView) cellView;
            return rowView.getProperties();
        }
        return null;
    }

    /**
     * Recording i as stickyPosition stops refreshHeader from rebuilding a header for the same
     * section once this has run.
     */
    private void clearStickyHeader(int i) {
        removeView(stickyContainer);
        stickyView = null;
        stickyContainer = null;
        stickyPosition = i;
    }

    /**
     * Each StickyListView child is passed to setListView in order, so with several children the
     * last one is kept.
     */
    private void ensureListView() {
        int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            View childAt = getChildAt(i);
            if (childAt instanceof StickyListView) {
                setListView((StickyListView) childAt);
            } else if (childAt instanceof ProgressBar) {
                ProgressBar progressBarView = (ProgressBar) childAt;
            }
        }
        if (listView == null) {
            setListView(new StickyListView(context));
        }
        initialized = true;
    }

    /**
     * Works on the first two visible list children. When the second is a group row, the container
     * moves by sectionCell.getTop() minus the first row's measured height; the two headerHeight
     * terms cancel. For example, a second row at top 40 under a 56px first row gives -16, sliding
     * the header up 16px as the next section pushes in.
     */
    private void updateHeaderOffset() {
        View sectionCell = listView.getChildAt(1);
        View topNavCell = listView.getChildAt(0);
        //if no header view positions available, then return
        if (sectionCell == null || topNavCell == null || stickyView == null || stickyContainer == null)
            return;
        //rebind the sticky view to the section shown at the top of the list
        if (topNavCell instanceof SectionView) {
            SectionView firstSectionView = (SectionView) topNavCell;
            if (firstSectionView.getViewModel() == null) {
                return;
            }
            stickyView.setProperties(getRowProperties(topNavCell));
            stickyView.setViewModel(firstSectionView.getViewModel());
        }
        ViewProperties properties = getRowProperties(sectionCell);
        if (properties != null && properties.isGroup()) {
            // Keeps headerHeight in step with the pinned view's latest nonzero measured height.
            if (stickyView.getMeasuredHeight() > 0 && stickyView.getMeasuredHeight() != headerHeight) {
                this.headerHeight = stickyView.getMeasuredHeight();
            }
            int offset = (sectionCell.getTop() - headerHeight) + (headerHeight - topNavCell.getMeasuredHeight());
            VisionLogger.INSTANCE.verbose("StickyHeaderExpandableList", "Delta " + offset, null);
            stickyContainer.setTranslationY(offset);
        } else {
            VisionLogger.INSTANCE.verbose("StickyHeaderExpandableList", "Dont Animate", null);

        }
    }

    /**
     * The shadow is dropped when the first visible row is the same section header as the pinned
     * one and sits exactly at top 0. Otherwise the drawable is placed along the bottom when the
     * model enables shadow; it is set only if none is present yet.
     */
    private void updateForeground() {
        if(stickyView == null)
            return;
        View topNavCell = listView.getChildAt(0);
        if (topNavCell instanceof SectionView) {
            SectionView firstSectionView = (SectionView) topNavCell;
            if (firstSectionView.getViewModel() != null && firstSectionView.getViewModel().equals(stickyView.getViewModel()) && topNavCell.getTop() == 0){
                stickyContainer.setForeground(null);
                return;
            }
        }
        if (stickyView.getViewModel().isShadowEnabled()) {
            if (stickyContainer.getForeground() == null) {
                stickyContainer.setForeground(ContextCompat.getDrawable(getContext(), DrawableRes.ICON_WARNING));
                stickyContainer.setForegroundGravity(Gravity.FILL_HORIZONTAL | Gravity.BOTTOM);
            }
        } else {
            stickyContainer.setForeground(null);
        }
    }

    /**
     * Rows of a group type rebuild the header when the section changes and otherwise only adjust
     * its offset. Other rows rebuild on a section change, then adjust the offset if the row is
     * selected, or else reset any leftover translation to 0. For example, with stickyPosition 0
     * and a child row at position 5 in section 4, updateStickyHeader(4) runs.
     */
    private void refreshHeader(int i) {
        if(!isStickyHeaderEnabled()){
            return;
        }
        // The adapter is taken from the list on first use when none was set explicitly.
        if (adapter == null && listView != null) {
            setAdapter(listView.getAdapter());
        }
        if (adapter == null || indexer == null) {
            return;
        }
        // A row view for position i is obtained with no convert view only to read its
        // ViewProperties.
        View cellView = adapter.getView(i, null, this);
        if (cellView == null){
            return;
        }
        ViewProperties properties = getRowProperties(cellView);
        if (properties == null)
            return;
        int sectionPosition = indexer.getSectionForPosition(i);
        if (properties.isGroup()) {
            if (stickyPosition != sectionPosition) {
                updateStickyHeader(sectionPosition);
            } else {
                updateHeaderOffset();
            }
        } else {
            if (stickyPosition != sectionPosition) {
                updateStickyHeader(sectionPosition);
            }
            if (properties.isSelected()) {
                //update top nav offset
                updateHeaderOffset();
            } else if (stickyContainer != null) {
                if (stickyContainer.getTranslationY() != 0)
                    stickyContainer.setTranslationY(0);
            }
        }
        updateForeground();
    }
}
